/*
 * Binds one tape entry to a copy callback so it runs without arguments.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

internal class TapeEntryCopyAction(
    private val onCopyLine: (Calculator.TapeEntry) -> Unit,
    private val entry: Calculator.TapeEntry,
) : () -> Unit {
    override fun invoke() {
        onCopyLine(entry)
    }
}
