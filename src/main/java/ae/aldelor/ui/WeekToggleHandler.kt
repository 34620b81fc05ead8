package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class WeekToggleHandler(private val markedState: MutableState<Set<LocalDate>>, private val selectedState: MutableState<LocalDate>, private val eventsState: MutableState<Map<String, String>>, private val eventTextState: MutableState<String>) : (java.time.LocalDate) -> Unit {
    override fun invoke(date: java.time.LocalDate) {
        // This has the same effect as `MonthToggleHandler`: the date and shared states go straight
        // to `toggle`.
        toggle(markedState, selectedState, eventsState, eventTextState, date)
    }
}
