/*
 * Opens the DAY scope at the currently selected date by passing that date, the store and the
 * anchor, selected and scope states to openAt.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarScope
import ae.aldelor.core.Store
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class SelectDayAction(
    private val selected: MutableState<LocalDate>,
    private val store: Store,
    private val anchor: MutableState<LocalDate>,
    private val scope: MutableState<CalendarScope>,
) : () -> Unit {
    /**
     * The selected date is passed both as the target date and through its own state holder.
     */
    override fun invoke() = openAt(store, anchor, selected, scope, selected.value, CalendarScope.DAY)
}
