/*
 * Handles edits to the day field by storing cleaned text in dayState first, so push then receives
 * the new day with the current month and year texts.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class DurationDateFieldDayChange(
    private val dayState: MutableState<String>,
    private val monthState: MutableState<String>,
    private val yearState: MutableState<String>,
    private val date: LocalDate,
    private val onChange: (LocalDate) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Non-digits are dropped before truncating, so "1a23" becomes "12".
        dayState.value = text.filter { it.isDigit() }.take(2)
        push(date, onChange, dayState.value, monthState.value, yearState.value)
    }
}
