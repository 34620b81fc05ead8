/*
 * Handles edits to the month field by storing cleaned text in monthState first, so push then
 * receives the new month with the current day and year texts.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class DurationDateFieldMonthChange(
    private val monthState: MutableState<String>,
    private val dayState: MutableState<String>,
    private val yearState: MutableState<String>,
    private val date: LocalDate,
    private val onChange: (LocalDate) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Non-digits are dropped before truncating, so "0x45" becomes "04".
        monthState.value = text.filter { it.isDigit() }.take(2)
        push(date, onChange, dayState.value, monthState.value, yearState.value)
    }
}
