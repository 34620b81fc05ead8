/*
 * Draws the margin tool as a composable function object bound to one PercentFields holder. The
 * mode picked in the pills decides whether the cost is paired with a selling price and swap
 * button, or with one target-percent field. Every edit writes back through a setter object
 * remembered per holder.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Margin-calculator panel body for [PercentScreen]'s tool card: a mode
 * picker, the cost, and either the selling price or a target percent.
 */
internal class MarginToolContent(private val fields: PercentFields) : @Composable (ColumnScope) -> Unit {

    @Composable
    override operator fun invoke(scope: ColumnScope) {
        val mode = fields.marginMode
        val cost = fields.cost
        val selling = fields.sellingPrice
        val target = fields.marginTarget
        // Each MarginMode entry becomes one pill, paired with its label and listed in enum order.
        Pills(
            options = MarginMode.entries.map { it to it.label },
            selected = mode,
            tint = Tints.percent,
            onSelect = remember(fields) { MarginModeSetter(fields) },
        )
        NumberField("Cost", cost, onChange = remember(fields) { MarginCostSetter(fields) })
        if (mode == MarginMode.BOTH) {
            NumberField(
                "Selling price",
                selling,
                onChange = remember(fields) { MarginSellingPriceSetter(fields) },
            )
            SwapButton(
                "Swap cost and selling price",
                onClick = remember(fields) { MarginSwapAction(fields) },
            )
        } else {
            // TARGET_MARGIN gets "Target margin", and any other mode reaching this branch gets
            // "Target markup". Both labels edit the same marginTarget string, so a typed value
            // stays when switching between them.
            val label = if (mode == MarginMode.TARGET_MARGIN) "Target margin" else "Target markup"
            NumberField(
                label,
                target,
                onChange = remember(fields) { MarginTargetSetter(fields) },
                suffix = "%",
            )
        }
        InfoNote(
            "Margin is profit measured against the selling price; markup is " +
                "the same profit measured against the cost. A 20% margin is " +
                "a 25% markup.",
        )
    }
}
