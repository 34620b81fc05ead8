/*
 * Draws a two-line empty state inside a Column, where one flag picks the wording of both the title
 * and the hint so the two lines always match.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** Empty-state copy: no history vs. no matches. */
internal class EmptyHistoryContent(private val untouched: Boolean) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            if (untouched) "Nothing saved yet" else "No matches",
            style = MaterialTheme.typography.titleMedium,
        )
        // The hint uses bodyMedium in the dimmed onSurfaceVariant colour, which sets it below the
        // title.
        Text(
            if (untouched) "Calculations are saved automatically. You can turn that off in Settings."
            else "Try a shorter search, or clear the module filter.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
