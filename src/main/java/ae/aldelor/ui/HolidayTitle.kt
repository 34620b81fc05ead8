/*
 * Composable column content that shows a holiday's name as a medium title in the caller's tint.
 */
package ae.aldelor.ui

import ae.aldelor.core.Holiday
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class HolidayTitle(private val holiday: Holiday, private val tint: Color) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Only the name is drawn; its color is fixed when the title is built.
        Text(holiday.name, color = tint, style = MaterialTheme.typography.titleMedium)
    }
}
