/*
 * Creates a new observable text state starting at "1" on each call.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object HijriDayInitialState : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("1")
}
