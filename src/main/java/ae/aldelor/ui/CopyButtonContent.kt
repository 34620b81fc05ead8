/*
 * Renders the inner content of a copy button as a row holding a 16dp icon, a 6dp gap and the label
 * "Copy". The icon shows a check mark while a flash message is present and the copy glyph
 * otherwise.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CopyButtonContent(private val finderFlash: String?) {
    @Composable
    operator fun RowScope.invoke() {
        // Any non-null finderFlash selects the check icon, and its text is not displayed here.
        Icon(
            if (finderFlash != null) Icons.Default.Check else Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Copy")
    }
}
