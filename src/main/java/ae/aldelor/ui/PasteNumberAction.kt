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
