/*
 * Draws the tip tool's inputs; each control writes into the shared PercentFields through a small
 * callback object, and the next composition reads the values back.
 */
package ae.aldelor.ui

import ae.aldelor.core.PercentMath
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.util.Locale

internal class TipToolContent(private val fields: PercentFields) {

    @Composable
    fun ColumnScope.Content() {
        // remember(fields) keeps one callback per fields object, so recomposition passes the same
        // instance down.
        NumberField("Bill amount", fields.bill, remember(fields) { TipToolBillChange(fields) })
        NumberField("Tip", fields.tipRate, remember(fields) { TipToolTipRateChange(fields) }, suffix = "%")

        // A preset chip replaces any typed tip rate with its whole number.
        QuickPercents(listOf(5, 10, 12, 15, 20), remember(fields) { TipToolQuickPercentSelect(fields) })

        PeopleStepper(fields.people, remember(fields) { TipToolPeopleChange(fields) })

        Text(
            "Rounding".uppercase(Locale.ROOT),
            color = Tints.percent,
            style = MaterialTheme.typography.labelMedium,
        )
        Pills(
            options = PercentMath.SplitRounding.entries.map { it to it.label },
            selected = fields.rounding,
            onSelect = remember(fields) { TipToolRoundingSelect(fields) },
            tint = Tints.percent,
        )
    }
}
