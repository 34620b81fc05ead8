/*
 * Draws the growth tool as a composable function object bound to one PercentFields holder. Each
 * call feeds the holder's start, end and period strings into number fields, and every edit or swap
 * goes back through a small callback object that writes to that same holder.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Growth-calculator panel body for [PercentScreen]'s tool card. Inputs:
 * starting value, ending value, and period count. The two endpoint
 * fields can be swapped in place.
 */
internal class GrowthToolContent(private val fields: PercentFields) : @Composable (ColumnScope) -> Unit {

    @Composable
    override operator fun invoke(scope: ColumnScope) {
        val startText = fields.growthStart
        val endText = fields.growthEnd
        val periodsText = fields.periods
        // remember(fields) keeps one setter instance per holder across recompositions and builds a
        // new one only when a different holder is passed in.
        NumberField(
            "Starting value",
            startText,
            onChange = remember(fields) { GrowthStartSetter(fields) },
        )
        NumberField(
            "Ending value",
            endText,
            onChange = remember(fields) { GrowthEndSetter(fields) },
        )
        SwapButton(
            "Swap the starting and ending values",
            onClick = remember(fields) { GrowthSwap(fields) },
        )
        // The period unit is left to the user, and the count is stored as typed text without being
        // parsed here.
        NumberField(
            "Periods",
            periodsText,
            onChange = remember(fields) { GrowthPeriodsSetter(fields) },
            supporting = "Years, months — whatever you are counting",
        )
        InfoNote(
            "The compound rate is the steady per-period growth that turns " +
                "the starting value into the ending value. It is always lower " +
                "than the total change divided by the number of periods.",
        )
    }
}
