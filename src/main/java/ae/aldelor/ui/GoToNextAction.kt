/*
 * Moves the calendar one step ahead by shifting the anchor by 1 within the current scope, then
 * passing that date to goTo with every shared state.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarGrid
import ae.aldelor.core.CalendarScope
import ae.aldelor.core.DateOptions
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class GoToNextAction(private val options: DateOptions, private val anchorState: MutableState<LocalDate>, private val scopeState: MutableState<CalendarScope>, private val selectedState: MutableState<LocalDate>, private val markedState: MutableState<Set<LocalDate>>, private val eventsState: MutableState<Map<String, String>>, private val eventTextState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Anchor and scope are read on each call, so repeated presses chain from the latest
        // anchor.
        goTo(anchorState, scopeState, selectedState, markedState, eventsState, eventTextState, CalendarGrid.shift(anchorState.value, scopeState.value, 1, options))
    }
}
