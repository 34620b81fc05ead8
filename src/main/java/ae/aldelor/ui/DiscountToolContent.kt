/*
 * Draws a list price input, a comma-separated discount list, and quick-pick buttons that replace
 * the whole list with one percentage.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class DiscountToolContent(
    private val f: PercentFields
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        NumberField("List price", f.listPrice, { f.listPrice = it })
        ListField(
            label = "Discount %",
            value = f.discounts,
            placeholder = "20",
            note = "Stack several with commas: 20, 10",
            onChange = { f.discounts = it.toString() })
        // A tap overwrites rather than appends, so "20, 10" becomes just "15".
        QuickPercents(listOf(10, 15, 20, 25, 50)) { f.discounts = it.toString() }
    }
}
