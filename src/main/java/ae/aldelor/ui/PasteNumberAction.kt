package ae.aldelor.ui

import ae.aldelor.core.Calculator

import android.content.Context

import androidx.compose.runtime.MutableIntState

/**
 * Binds pasteNumber as a callback and passes version so a pasted value gets redrawn.
 */
internal class PasteNumberAction(
    private val context: Context,
    private val calc: Calculator,
    private val showFlash: (String) -> Unit,
    private val version: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        pasteNumber(context, calc, showFlash, version)
    }
}

/**
 * Pastes a number from the clipboard into the readout; CalculatorScreen's pasteNumber does the
 * same. version bumps only when the paste is taken.
 */
internal fun pasteNumber(context: Context, calc: Calculator, showFlash: (String) -> Unit, version: MutableIntState) {
    val text = Clip.read(context)
    if (text != null && calc.paste(text)) { version.intValue++; showFlash("Pasted") }
    else showFlash("The clipboard has no number in it")
}
