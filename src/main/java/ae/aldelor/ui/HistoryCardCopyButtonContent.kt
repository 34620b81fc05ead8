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

/**
 * The `TextButton` content slot of a history card: icon + spacer + label. The label and icon swap on
 * `copied` — "Check"/"Copied" for the acknowledged state, "ContentCopy"/"Copy detail" otherwise.
 */
internal class HistoryCardCopyButtonContent(private val copied: Boolean) {
    /**
     * The RowScope receiver lets this fill a TextButton content slot, whose children are laid out
     * in a row.
     */
    @Composable
    operator fun RowScope.invoke() {
        // No content description: the label beside it already names the action, so the icon would
        // only repeat it.
        Icon(
            if (copied) Icons.Default.Check else Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        // Icon and label both switch on the same copied flag, so they never disagree.
        Spacer(Modifier.width(8.dp))
        Text(if (copied) "Copied" else "Copy detail")
    }
}
