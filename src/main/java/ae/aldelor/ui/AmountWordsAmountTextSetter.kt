/*
 * Writes each new amount string into the shared state, so readers of that state recompose.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class AmountWordsAmountTextSetter(private val amountText: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        amountText.value = value
    }
}
