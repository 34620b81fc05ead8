/*
 * Supplies the starting values and the input form for a loan. The defaults are strings because the
 * fields edit text. loanInputs keeps no state of its own: it shows the values it is given and
 * passes each edit back through that field's callback.
 */
package ae.aldelor.ui

import ae.aldelor.core.Loan
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each call returns a fresh default, and the caller seeds its state from it.
 */
internal fun loansAmountDefault(): String = "100000"
internal fun loansRateDefault(): String = "5"
internal fun loansYearsDefault(): String = "5"
internal fun loansExtraDefault(): String = "0"
internal fun loansKindDefault(): Loan.RateKind = Loan.RateKind.REDUCING

/** The loan's inputs: amount, yearly rate, years and extra months, and how the rate is charged. */
@Composable
internal fun loanInputs(
    amount: String, onAmount: (String) -> Unit,
    rate: String, onRate: (String) -> Unit,
    years: String, onYears: (String) -> Unit,
    months: String, onMonths: (String) -> Unit,
    method: Loan.RateKind, onMethod: (Loan.RateKind) -> Unit,
) {
    NumberField("Amount", amount, onAmount)
    NumberField("Yearly rate", rate, onRate, suffix = "%")
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        NumberField("Years", years, onYears, Modifier.weight(1f))
        NumberField("Extra months", months, onMonths, Modifier.weight(1f))
    }
    // One pill per rate kind, in declaration order, each labelled with its label, with method as
    // the current choice.
    Pills(Loan.RateKind.entries.map { it to it.label }, method, Tints.loan, onMethod)
}
