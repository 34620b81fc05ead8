/*
 * Shows every QR design as a grid of equal-width square thumbnails with their names beneath. The
 * column count comes from the available width. A cell is highlighted when its id matches designID.
 * Tapping a cell hands the design, the store and designID to QRDesignAction. Thumbnails are looked
 * up by design id in the thumbs map. Reading designID.value and thumbs.value here means a new
 * selection or a newly arrived thumbnail redraws the grid.
 */
package ae.aldelor.ui

import ae.aldelor.core.QRDesign
import ae.aldelor.core.Store
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.max

/** Grid of QR designs with thumbnails; tapping one selects it. */
@Composable
internal fun ColumnScope.QRDesignGrid(
    tint: Color,
    designID: MutableState<String>,
    store: Store,
    thumbs: MutableState<Map<String, ImageBitmap>>
) {

    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Dividing Dp by Dp gives a Float that toInt truncates. For example, 350dp gives 3 columns
        // and 520dp gives 5. At 250dp the raw value is 2, which max raises to 3, so narrow screens
        // still get three smaller cells.
        val columnCount = max(3, (maxWidth / 100.dp).toInt())
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // chunked cuts the list into rows of columnCount, and only the last row can be
            // shorter. For example, 7 designs in 3 columns give rows of 3, 3 and 1.
            QRDesign.all.chunked(columnCount).forEach { rowTemplates ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowTemplates.forEach { templateState ->
                        val isSelected = templateState.id == designID.value
                        // Modifier order matters here. clip comes before background, so the tint
                        // fills only the rounded shape. clickable comes before padding, so the 6dp
                        // padding is also tappable.
                        Column(
                            modifier = Modifier.weight(1f)
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (isSelected) tint.copy(alpha = 0.16f) else MaterialTheme.colorScheme.surface)
                                .border(
                                    BorderStroke(
                                        width = if (isSelected) 2.dp else 1.dp,
                                        color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline.copy(
                                            alpha = 0.4f
                                        )
                                    ),
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .clickable(onClick = QRDesignAction(templateState, store, designID))

                                .padding(6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Until a design's bitmap is in thumbs, a square placeholder of the
                            // same size is drawn. This keeps the cell from changing height when
                            // the thumbnail appears.
                            thumbs.value[templateState.id]?.let { bitmap ->
                                Image(
                                    bitmap = bitmap, contentDescription = templateState.name,
                                    modifier = Modifier.fillMaxWidth()
                                        .aspectRatio(1f).clip(RoundedCornerShape(8.dp))
                                )
                            } ?: Box(
                                Modifier.fillMaxWidth().aspectRatio(1f)
                                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
                            )
                            // A single line keeps every label the same height, so cells in a row
                            // stay aligned.
                            Text(
                                templateState.name,
                                modifier = Modifier.padding(top = 4.dp), style = MaterialTheme.typography.labelSmall,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                color = if (isSelected) MaterialTheme.colorScheme.onSurface
                                else MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1
                            )
                        }
                    }
                    // Fill a short last row so its cells keep the same width
                    repeat(columnCount - rowTemplates.size) {
                        // For example, a last row holding 1 of 3 designs gets 2 weighted spacers.
                        // Its cell then keeps a third of the width instead of stretching across
                        // the row.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
