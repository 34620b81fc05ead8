/*
 * Builds one dropdown item for each month from 1 to 12, labelled by CalendarKit.monthLong. Tapping
 * an item stores its number in finderMonth and closes the menu by clearing monthMenuOpen.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** 12-month dropdown list for the month field. */
internal class FactsMonthMenu(
    private val finderMonth: MutableIntState,
    private val monthMenuOpen: MutableState<Boolean>,
) {
    /**
     * If the name lookup returns null, the item shows an empty label but still selects its month
     * number.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        (1..12).forEach { m ->
            DropdownMenuItem(
                text = { Text(CalendarKit.monthLong(m) ?: "") },
                onClick = {
                    finderMonth.intValue = m
                    monthMenuOpen.value = false
                },
            )
        }
    }
}
