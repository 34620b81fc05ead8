/*
 * Shows the QR card body: when both the code and its bitmap exist, a square preview, a share
 * button and PNG, SVG and PDF save buttons; otherwise a prompt to type text. Each save button
 * writes its export bytes into the shared pending state before launching its own file-creation
 * launcher with a suggested file name. Sharing skips pending and hands fresh PNG bytes straight to
 * shareFile.
 */
package ae.aldelor.ui

import ae.aldelor.core.QRArt
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp

// Card body of the QR screen: preview, share button and the three save buttons.
@Composable
internal fun ColumnScope.QRCodeContent(
    art: QRArt?,
    picture: ImageBitmap?,
    tint: Color,
    context: Context,
    savePng: ManagedActivityResultLauncher<String, Uri?>,
    pending: MutableState<ByteArray?>,
    saveSvg: ManagedActivityResultLauncher<String, Uri?>,
    savePdf: ManagedActivityResultLauncher<String, Uri?>,
) {
  // Both values must be non-null; having art without a rendered picture still shows the prompt.
  if (art != null && picture != null) {
    // Three quarters of the width at aspect ratio 1 keeps the preview square, clipped to 12 dp
    // corners.
    Image(
        picture,
        "QR code",
        Modifier.fillMaxWidth(0.75F)
            .aspectRatio(1.0F)
            .align(Alignment.CenterHorizontally)
            .clip(RoundedCornerShape(12.dp)),
    )
    Button(
        onClick = { shareFile(context, "qr.png", "image/png", art.png()) },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = tint),
    ) {
      Text("Share")
    }
    // Each button has weight 1, so the three split the row equally with 8 dp gaps.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      // Pending is set before launch, so the bytes are already stored when the save dialog opens.
      OutlinedButton(
          onClick = {
            pending.value = art.png()
            savePng.launch("QR code.png")
          },
          modifier = Modifier.weight(1.0F),
      ) {
        Text("PNG")
      }
      // SVG text becomes bytes through Kotlin's toByteArray, which uses UTF-8.
      OutlinedButton(
          onClick = {
            pending.value = art.svg().toByteArray()
            saveSvg.launch("QR code.svg")
          },
          modifier = Modifier.weight(1.0F),
      ) {
        Text("SVG")
      }
      OutlinedButton(
          onClick = {
            pending.value = art.pdf()
            savePdf.launch("QR code.pdf")
          },
          modifier = Modifier.weight(1.0F),
      ) {
        Text("PDF")
      }
    }
    Hint("Save as PNG, SVG or PDF. Made on this phone: nothing is sent anywhere.")
  } else {
    Hint("Type what the code should say.")
  }
}
