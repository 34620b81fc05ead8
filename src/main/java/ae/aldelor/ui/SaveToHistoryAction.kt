package ae.aldelor.ui

import ae.aldelor.core.Calculator
import ae.aldelor.core.Store

/**
 * Binds saveToHistory as a callback and takes no version state.
 */
internal class SaveToHistoryAction(
    private val calc: Calculator,
    private val store: Store,
    private val showFlash: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        saveToHistory(calc, store, showFlash)
    }
}
