/*
 * Draws the amount-in-words input controls inside a column: an amount field, a currency or unit
 * menu and, for money only, a cheque-style switch. Each control reads one MutableState and writes
 * back through a small setter object that holds the same state. Edits therefore land in state the
 * caller owns, and changing that state triggers recomposition.
 */
package ae.aldelor.ui

import ae.aldelor.core.AmountWords
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class AmountWordsFieldsContent(
    private val amountText: MutableState<String>,
    private val money: AmountWords.Money,
    private val items: List<Pair<String, String>>,
    private val code: MutableState<String>,
    private val headers: Map<Int, String>,
    private val isMoney: Boolean,
    private val cheque: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
        NumberField("Amount", amountText.value, AmountWordsAmountTextSetter(amountText))
        // The menu shows money.label rather than code.value. Picking an item only updates code, so
        // the label changes only when the caller derives a new Money from it.
        MenuField(
            "Currency or unit", money.label, items,
            AmountWordsCodeSetter(code), headers = headers,
            modifier = Modifier.fillMaxWidth(),
        )
        // When isMoney is false the switch is left out entirely, but cheque keeps its last value.
        if (isMoney) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    "Cheque style (“… only” and «فقط … لا غير»)",
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium
                )
                Switch(checked = cheque.value, onCheckedChange = AmountWordsChequeSetter(cheque))
            }
        }
    }
}
