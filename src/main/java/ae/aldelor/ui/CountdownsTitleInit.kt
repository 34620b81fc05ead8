/*
 * Creates a new observable text state, starting empty, on each call.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CountdownsTitleInit : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("")
}
