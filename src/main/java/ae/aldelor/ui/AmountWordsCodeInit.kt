/*
 * Creates the selected currency code state, starting at "AED", as new state on each call.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AmountWordsCodeInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("AED")
}
