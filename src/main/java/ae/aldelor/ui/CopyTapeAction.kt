/*
 * Copies the whole tape to the clipboard, one "expression = result" line per entry, and flashes a
 * notice.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

import android.content.Context

internal class CopyTapeAction(
    private val context: Context,
    private val tape: List<Calculator.TapeEntry>,
    private val showFlash: (String) -> Unit,
) : () -> Unit {
    /**
     * For a tape [a, b], the text is b's line, then a newline, then a's line.
     */
    override fun invoke() {
        // One line per entry, in reverse tape order.
        val text = tape.reversed().joinToString("\n") { "${it.expression} = ${it.resultText}" }
        Clip.text(context, text)
        showFlash("Tape copied")
    }
}
