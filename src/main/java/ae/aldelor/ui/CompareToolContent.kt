/*
 * Draws the inputs for compareA and compareB, a button that exchanges them, and a note contrasting
 * directional change with the symmetric percentage difference.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class CompareToolContent(
    private val f: PercentFields
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        NumberField(
            "Value A — the starting point", f.compareA, { f.compareA = it },
            supporting = "Old, expected or reference value"
        )
        NumberField(
            "Value B — the comparison", f.compareB, { f.compareB = it },
            supporting = "New, measured or actual value"
        )
        // The temporary holds A before it is overwritten, so A=80, B=100 becomes A=100, B=80.
        SwapButton("Swap A and B", { val a = f.compareA; f.compareA = f.compareB; f.compareB = a })
        InfoNote(
            "“Change A → B” measures against A alone and is direction-dependent. " +
                    "“Percentage difference” measures against the average of the two and reads the same in either direction " +
                    "— that is the one to quote when neither number is the reference."
        )
    }
}
