/*
 * Binds one tape entry to a load callback, runnable without arguments.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

internal class TapeEntryLoadAction(
    private val onLoad: (Calculator.TapeEntry) -> Unit,
    private val entry: Calculator.TapeEntry,
) : () -> Unit {
    override fun invoke() {
        onLoad(entry)
    }
}
