/*
 * Lays out the charity rate and threshold inputs inside a column, with an optional shortcut
 * button. The caller owns each MutableState. Each field reads through a Value accessor and writes
 * back through a Change handler, so every keystroke updates the caller's state and triggers
 * recomposition.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/* ---------------- Form content ---------------- */

@Composable
internal fun ColumnScope.CharityFieldsContent(
    rate: MutableState<String>,
    threshold: MutableState<String>,
    goldPrice: MutableState<String>,
) {
    // The rate is kept as raw text and is not parsed here.
    NumberField("Rate", charityRateValue(rate), charityRateChange(rate), suffix = "%")
    // An empty threshold is a valid state, as the supporting text says.
    NumberField(
        "Only when it reaches", charityThresholdValue(threshold), charityThresholdChange(threshold),
        supporting = "Leave empty for no threshold",
    )
    // The shortcut only shows once a positive gold price has been entered
    parse(charityGoldPriceValue(goldPrice))?.let { p ->
        if (p.signum() > 0) OutlinedButton(ThresholdFromPrice(p, threshold)) {
            // The button's handler is built from the parsed price and the threshold state, so the
            // current price is captured on each recomposition.
            Text("Use gold price")
        }
    }
}
