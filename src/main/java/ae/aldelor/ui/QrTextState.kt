/*
 * Supplies a new Compose string state, preset to fixed non-empty default text, on each call.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object QrTextState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("https://qr.example")
}
