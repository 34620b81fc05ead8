/*
 * Shows the calculator's asset inputs: CharityContent keeps the text states and, on each invoke,
 * passes their current values and a write-back callback per field to CharityWhatYouOwn. Reading
 * each value during composition makes edits redraw the fields. The gold worth comes in as a fixed
 * BigDecimal, so its hint changes only when a new CharityContent is built.
 */
package ae.aldelor.ui

import ae.aldelor.core.Num
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.math.BigDecimal

/**
 * Stateless form: every field shows the text it is given and reports edits through its callback,
 * leaving storage to the caller.
 */
@Composable
private fun CharityWhatYouOwn(
  cash: String, onCash: (String) -> Unit,
  savings: String, onSavings: (String) -> Unit,
  other: String, onOther: (String) -> Unit,
  goldGrams: String, onGoldGrams: (String) -> Unit,
  goldPrice: String, onGoldPrice: (String) -> Unit,
  goldWorth: java.math.BigDecimal,
  debts: String, onDebts: (String) -> Unit,
) {
  NumberField("Cash", cash, onCash)
  NumberField("Bank savings", savings, onSavings)
  NumberField("Investments and money owed to you", other, onOther)
  Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
    NumberField("Gold (grams)", goldGrams, onGoldGrams, Modifier.weight(1f))
    NumberField("Price of a gram", goldPrice, onGoldPrice, Modifier.weight(1f))
  }
  // Hint only for a positive worth; zero or negative hides it.
  if (goldWorth.signum() > 0) Hint("Gold worth ${Num.money(goldWorth)}")
  NumberField("Debts due now", debts, onDebts, supporting = "Taken off what you own")
}

/** What you own for the charity calculator: cash, bank savings, other investments and money
 *  owed to you, the gold you hold and its worth, and what you owe. */
internal class CharityContent(
  private val cash: MutableState<String>,
  private val savings: MutableState<String>,
  private val other: MutableState<String>,
  private val gold: BigDecimal,
  private val debts: MutableState<String>,
  private val goldGrams: MutableState<String>,
  private val goldPrice: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(scope: ColumnScope) {
  // Arguments are positional, so their order must match the parameters; gold sits between the
  // goldPrice callback and debts.
  CharityWhatYouOwn(
    cash.value, { cash.value = it },
    savings.value, { savings.value = it },
    other.value, { other.value = it },
    goldGrams.value, { goldGrams.value = it },
    goldPrice.value, { goldPrice.value = it },
    gold, debts.value, { debts.value = it },
  )
  }
}
