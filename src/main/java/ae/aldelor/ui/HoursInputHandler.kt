/*
 * Turns typed hours text into at most two digits held in shared state.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

class HoursInputHandler(
    private val hours: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Filtering comes before truncating, so "1a23" gives "12".
        val digits = input.filter { it.isDigit() }.take(2)
        hours.value = digits
    }
}
