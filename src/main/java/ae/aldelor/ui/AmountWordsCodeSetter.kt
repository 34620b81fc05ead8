/*
 * Writes the value picked from the menu into the shared code state.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class AmountWordsCodeSetter(private val code: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        code.value = value
    }
}
