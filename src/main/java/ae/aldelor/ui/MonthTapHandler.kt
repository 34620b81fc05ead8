/*
 * Adapts the shared tap function to a date callback, passing each date to tap together with the
 * same marked, selected, events and event-text states.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class MonthTapHandler(private val markedState: MutableState<Set<LocalDate>>, private val selectedState: MutableState<LocalDate>, private val eventsState: MutableState<Map<String, String>>, private val eventTextState: MutableState<String>) : (java.time.LocalDate) -> Unit {
    override fun invoke(date: java.time.LocalDate) {
        tap(markedState, selectedState, eventsState, eventTextState, date)
    }
}
