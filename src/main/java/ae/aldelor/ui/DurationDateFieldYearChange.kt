/*
 * Handles edits to the year field by storing cleaned text in yearState first, so push then
 * receives the new year with the current day and month texts.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class DurationDateFieldYearChange(
    private val yearState: MutableState<String>,
    private val dayState: MutableState<String>,
    private val monthState: MutableState<String>,
    private val date: LocalDate,
    private val onChange: (LocalDate) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Up to four digits are kept after filtering, so "20a245" becomes "2024".
        yearState.value = text.filter { it.isDigit() }.take(4)
        push(date, onChange, dayState.value, monthState.value, yearState.value)
    }
}
