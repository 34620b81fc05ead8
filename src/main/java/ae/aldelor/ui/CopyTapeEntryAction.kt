/*
 * Copies one tape entry in the same "expression = result" form as the full tape copy, then flashes
 * "Line copied".
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

import android.content.Context

internal class CopyTapeEntryAction(
    private val context: Context,
    private val showFlash: (String) -> Unit,
) : (Calculator.TapeEntry) -> Unit {
    override fun invoke(entry: Calculator.TapeEntry) {
        Clip.text(context, "${entry.expression} = ${entry.resultText}")
        showFlash("Line copied")
    }
}
