package ae.aldelor.ui

import ae.aldelor.core.Calculator

import android.content.Context

/**
 * Binds copyDisplay to its context and calculator as a plain callback.
 */
internal class CopyDisplayAction(
    private val context: Context,
    private val calc: Calculator,
    private val showFlash: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        copyDisplay(context, calc, showFlash)
    }
}

/** Copies the readout and says so; CalculatorScreen's copyDisplay does the same. */
internal fun copyDisplay(context: Context, calc: Calculator, showFlash: (String) -> Unit) {
    Clip.text(context, calc.display)
    showFlash("Copied")
}
