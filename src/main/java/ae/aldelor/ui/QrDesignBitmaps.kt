package ae.aldelor.ui

import ae.aldelor.core.QRArt
import ae.aldelor.core.QRDesign
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** Renders `sample` in every [QRDesign] at 220 px, keyed by design id;
 *  designs that give no image are left out. */
suspend fun qrDesignBitmaps(sample: String): Map<String, ImageBitmap> =
    QRDesign.all.mapNotNull { d ->
        val bitmap = QRArt.of(sample, d)?.bitmap(220)?.asImageBitmap() ?: return@mapNotNull null
        // Pairs are keyed by design id; if two designs share an id, toMap keeps the later bitmap.
        d.id to bitmap
    }.toMap()
