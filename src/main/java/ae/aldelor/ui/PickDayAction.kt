/*
 * Parameterless action that calls tap for the currently selected day, passing along the marked
 * set, events map and event text states.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class PickDayAction(
    private val selected: MutableState<LocalDate>,
    private val marked: MutableState<Set<LocalDate>>,
    private val events: MutableState<Map<String, String>>,
    private val eventText: MutableState<String>,
) : () -> Unit {
    /**
     * selected.value is read on each call, so the day passed is whatever is selected at that
     * moment.
     */
    override fun invoke() = tap(marked, selected, events, eventText, selected.value)
}
