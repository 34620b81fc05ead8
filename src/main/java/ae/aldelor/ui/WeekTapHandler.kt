package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class WeekTapHandler(private val markedState: MutableState<Set<LocalDate>>, private val selectedState: MutableState<LocalDate>, private val eventsState: MutableState<Map<String, String>>, private val eventTextState: MutableState<String>) : (java.time.LocalDate) -> Unit {
    override fun invoke(date: java.time.LocalDate) {
        // This has the same effect as `MonthTapHandler`: the date and shared states go to `tap`
        // unchanged.
        tap(markedState, selectedState, eventsState, eventTextState, date)
    }
}
