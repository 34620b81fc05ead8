/*
 * Shows a hint for the amount input. When amount is null it asks for an amount; otherwise it
 * states the accepted range, from zero to 999,999,999,999.99.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import java.math.BigDecimal

internal class AmountWordsHintContent(private val amount: BigDecimal?) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
        Hint(
            if (amount == null) "Enter an amount." else "Up to 999,999,999,999.99, and not below zero."
        )
    }
}
