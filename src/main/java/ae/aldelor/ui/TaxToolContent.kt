/*
 * Draws the tax card. A two-option pill row sets taxOnNet: true adds tax to a net amount, and
 * false backs tax out of a total. The amount field and the rate field write their raw text
 * straight into PercentFields. Quick buttons write a whole percent into taxRate.
 */
package ae.aldelor.ui

import androidx.compose.runtime.Composable

@Composable
internal fun TaxTool(f: PercentFields) {
    KhCard {
        val onNet = f.taxOnNet

        Pills(
            options =
                listOf(
                    true to "Add tax to a net amount",
                    false to "Back tax out of a total",
                ),
            selected = onNet,
            onSelect = { f.taxOnNet = it },
            tint = Tints.percent,
        )

        // The label changes with the mode; the rate field stays the same.
        NumberField(
            label = if (onNet) "Amount before tax" else "Total including tax",
            value = f.taxAmount,
            onChange = { f.taxAmount = it },
        )
        NumberField(
            "Tax rate",
            f.taxRate,
            { f.taxRate = it },
            suffix = "%",
        )
        // Tapping a quick button overwrites whatever rate was typed, for example tapping 15 sets
        // taxRate to "15".
        QuickPercents(listOf(5, 10, 15, 20)) { f.taxRate = it.toString() }

        InfoNote(
            "Backing tax out of a total is not the same as taking the rate off it: " +
                "20% tax on 100 gives 120, but 20% off 120 gives 96.",
        )
    }
}
