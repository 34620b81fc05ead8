/*
 * Supplies a new Compose string state, starting empty, on each call.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object QrSsidState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
