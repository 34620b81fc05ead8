/*
 * Clears calc's tape as a no-argument callback, then bumps version so readers recompose.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

import androidx.compose.runtime.MutableIntState

internal class ClearTapeAction(
    private val calc: Calculator,
    private val version: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        calc.clearTape()
        version.value++
    }
}
