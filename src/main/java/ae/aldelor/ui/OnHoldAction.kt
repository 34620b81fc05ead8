/*
 * Adapts a no-argument hold callback to one that takes an Offset, which it ignores.
 */
package ae.aldelor.ui

import androidx.compose.ui.geometry.Offset

internal class OnHoldAction(
    private val onHold: () -> Unit,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onHold()
    }
}
