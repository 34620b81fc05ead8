/*
 * Turns typed minutes text into at most two digits held in shared state.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

class MinutesInputHandler(
    private val minutes: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Other characters are dropped first, so "5:30" gives "53".
        val digits = input.filter { it.isDigit() }.take(2)
        minutes.value = digits
    }
}
