/*
 * Fills the month picker button with the long name of the month number in finderMonth, followed by
 * a down arrow. It shows "Month" when CalendarKit returns null for that number.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/** Label row for the month picker button. */
internal class FactsMonthButtonLabel(private val finderMonth: MutableIntState) {
    @Composable
    operator fun RowScope.invoke() {
        // weight with fill = false measures the text after the icon, so a long name shrinks to one
        // ellipsized line and the arrow keeps its space.
        Text(
            CalendarKit.monthLong(finderMonth.intValue) ?: "Month",
            modifier = Modifier.weight(1f, fill = false),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
    }
}
