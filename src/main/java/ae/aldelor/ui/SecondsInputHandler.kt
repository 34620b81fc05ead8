/*
 * Turns typed seconds text into at most two digits held in shared state.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

class SecondsInputHandler(private val seconds: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        // Digits only, so "4.5" gives "45".
        val digits = input.filter { it.isDigit() }.take(2)
        seconds.value = digits
    }
}
