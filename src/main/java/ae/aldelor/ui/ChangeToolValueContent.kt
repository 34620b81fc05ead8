/*
 * Draws the value and percentage inputs, each writing its text back to the shared fields object,
 * with a % suffix on the percentage only.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class ChangeToolValueContent(
    private val f: PercentFields
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        NumberField("Value", f.changeValue, { f.changeValue = it })
        NumberField("Percentage", f.changePercent, { f.changePercent = it }, suffix = "%")
    }
}
