/*
 * Draws the tolerance tool's inputs: expected and measured values, a swap button, and a tolerance
 * field shown only while the switch is on. Every control writes into the shared PercentFields
 * through a remembered callback object, and the composition reads those fields back to show the
 * current values.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class ToleranceToolContent(private val fields: PercentFields) {

    @Composable
    fun ColumnScope.Content() {
        NumberField("Expected value", fields.expected, remember(fields) { ToleranceExpectedChange(fields) })

        NumberField("Measured value", fields.measured, remember(fields) { ToleranceMeasuredChange(fields) })

        SwapButton("Swap expected and measured", remember(fields) { ToleranceSwap(fields) })

        // The row is at least Metrics.touch tall so the switch keeps a full touch target, and the
        // label takes the remaining width through its weight.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Metrics.touch),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Check against a tolerance",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
            Switch(
                checked = fields.useTolerance,
                onCheckedChange = remember(fields) { ToleranceUseToleranceChange(fields) }
            )
        }
        // Turning the switch off hides the field but leaves toleranceLimit as it was, so the same
        // text shows again when the switch is turned back on.
        if (fields.useTolerance) {
            NumberField(
                "Tolerance", fields.toleranceLimit, remember(fields) { ToleranceLimitChange(fields) },
                suffix = "%", supporting = "Passes when the percent error is within ± this",
            )
        }
    }
}
