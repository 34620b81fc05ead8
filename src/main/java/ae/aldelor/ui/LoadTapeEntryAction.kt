/*
 * Loads a tape entry into calc, bumps version, then flashes the loaded value.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

import androidx.compose.runtime.MutableIntState

internal class LoadTapeEntryAction(
    private val calc: Calculator,
    private val showFlash: (String) -> Unit,
    private val version: MutableIntState,
) : (Calculator.TapeEntry) -> Unit {
    override fun invoke(entry: Calculator.TapeEntry) {
        // The numeric result is what gets loaded; resultText only names it in the notice.
        calc.load(entry.result)
        version.value++
        showFlash("Loaded ${entry.resultText}")
    }
}
