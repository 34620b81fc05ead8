/*
 * Renders the compound-chain inputs into a column: a comma-separated step list bound to the shared
 * chain field, then an explanatory note.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class ChangeToolChainContent(
    private val f: PercentFields
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        // Each edit stores the raw text unparsed in chain, replacing it whole.
        ListField(
            label = "Steps, separated by commas",
            value = f.chain,
            placeholder = "10, -5, 3",
            note = "Each step applies to the value the one before it left behind",
            onChange = { f.chain = it })
        InfoNote(
            "Percentages compound rather than add: +10% then \u221210% lands 1% below where it started. " +
                    "The chain shows the running value after every step."
        )
    }
}
