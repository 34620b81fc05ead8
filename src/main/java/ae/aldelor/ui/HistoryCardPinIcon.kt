package ae.aldelor.ui

import ae.aldelor.core.HistoryEntry
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Pin-toggle icon of a history card. A pinned card shows the accent tint and an "Unpin" description; an
 * unpinned card shows a dimmed icon and a "Pin to the top" description.
 */
internal class HistoryCardPinIcon(private val entry: HistoryEntry, private val tint: Color) {
    @Composable
    operator fun invoke() {
        // The passed tint is used only when pinned; unpinned entries ignore it and use
        // onSurfaceVariant at half alpha.
        Icon(
            Icons.Default.PushPin,
            contentDescription = if (entry.pinned) "Unpin" else "Pin to the top",
            tint = if (entry.pinned) tint else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
        )
    }
}
