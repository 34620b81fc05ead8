/*
 * Function value that takes a date and passes it, together with the store and the anchor, selected
 * and scope states, to openAt with scope MONTH.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarScope
import ae.aldelor.core.Store
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class OpenMonthAt(
    private val store: Store,
    private val anchor: MutableState<LocalDate>,
    private val selected: MutableState<LocalDate>,
    private val scope: MutableState<CalendarScope>,
) : (LocalDate) -> Unit {
    /**
     * Unlike SelectDayAction, the date comes from the caller, not from selected.value.
     */
    override fun invoke(it: LocalDate) = openAt(store, anchor, selected, scope, it, CalendarScope.MONTH)
}
