package ae.aldelor.ui

import ae.aldelor.core.Calculator
import ae.aldelor.core.HistoryEntry
import ae.aldelor.core.ResultRow
import ae.aldelor.core.plainText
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

/**
 * Saves the calculator's result with its first tape line as the title, and says whether it was
 * saved; CalculatorScreen's save does the same.
 */
internal fun saveToHistory(calc: Calculator, store: Store, showFlash: (String) -> Unit) = showFlash(
    if (store.addHistory(HistoryEntry(
            module = Screen.CALCULATOR.name.lowercase(),
            title = calc.tape.firstOrNull()?.expression ?: Screen.CALCULATOR.title,
            summary = "Result: ${calc.display}",
            detail = listOf(ResultRow("Result", calc.display, weight = ResultRow.Weight.HEADLINE)).plainText()))) "Saved to history"
    else "Could not save"
)
