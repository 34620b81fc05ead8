/*
 * Draws a two-option add-or-subtract choice, marking the current flag and routing picks back into
 * it.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

class SubtractingPills(
    private val tint: Color,
    private val subtracting: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
        // Each option pairs its flag value with a label: false means add, true means subtract.
        Pills(
            listOf(false to "Add to the date", true to "Subtract from it"),
            subtracting.value,
            tint,
            remember { SubtractingChange(subtracting) },
        )
    }
}
