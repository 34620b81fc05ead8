package ae.aldelor.ui

import ae.aldelor.core.CalendarGrid
import ae.aldelor.core.CalendarScope
import java.time.LocalDate

@Suppress("FunctionName")
internal class GoToPreviousAction(
    private val options: ae.aldelor.core.DateOptions,
    private val anchor: androidx.compose.runtime.MutableState<LocalDate>,
    private val scope: androidx.compose.runtime.MutableState<CalendarScope>,
    private val selected: androidx.compose.runtime.MutableState<LocalDate>,
    private val marked: androidx.compose.runtime.MutableState<Set<LocalDate>>,
    private val events: androidx.compose.runtime.MutableState<Map<String, String>>,
    private val eventText: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    /**
     * The target is one step back (-1) from the anchor, not from the selected day, in the current
     * scope. goTo gets every related state along with that target.
     */
    override fun invoke() {
        goTo(
            anchor,
            scope,
            selected,
            marked,
            events,
            eventText,
            CalendarGrid.shift(anchor.value, scope.value, -1, options),
        )
    }
}
