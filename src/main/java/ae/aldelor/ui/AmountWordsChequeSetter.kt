/*
 * Stores the switch's new checked value into the shared cheque state.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class AmountWordsChequeSetter(private val cheque: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        cheque.value = value
    }
}
