/*
 * Supplies the amount field's starting text, "1250.50", as new observable Compose state on each
 * call.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AmountWordsAmountTextInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("1250.50")
}
