/*
 * Lays out one stepper per date unit, two to a row, each reading and writing its amount in the
 * shared map. A clear button below empties that map and is enabled only while terms is non-empty,
 * followed by a note on how the shift is applied.
 */
package ae.aldelor.ui

import ae.aldelor.core.DateMath
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class UnitSteppers(
    private val terms: List<DateMath.Term>,
    private val settings: AppSettings,
    private val amounts: SnapshotStateMap<DateMath.Unit, Int>,
    private val tint: Color,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
        // chunked(2) splits the units in declaration order into pairs; with an odd count the final
        // chunk holds a single unit.
        DateMath.Unit.entries.chunked(2).forEach { pair ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(Metrics.gap),
                verticalAlignment = Alignment.Top,
            ) {
                for (unit in pair) {
                    ShiftUnitStepper(
                        unit = unit,
                        amount = amounts[unit] ?: 0,
                        tint = tint,
                        modifier = Modifier.weight(1f),
                        onAmountChange = remember(unit) { AmountChange(amounts, unit) },
                    )
                }
                if (pair.size == 1) Spacer(Modifier.weight(1f))   // keep the last row half width
            }
        }
        OutlinedButton(
            onClick = remember { ClearAmounts(amounts) },
            modifier = Modifier.heightIn(min = Metrics.touch),
            enabled = terms.isNotEmpty(),
            content = { Text("Clear every amount") },
        )
        Text(
            "Years and months land before the smaller units, and a day that does not exist in " +
                "the target month is pulled back to the month end rather than rolling into the " +
                "next one. Workdays skip your weekend (${settings.weekendRule.summary}) and any " +
                "saved holidays.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
