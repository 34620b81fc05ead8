/*
 * Callback object that stores each typed rate text in its state.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class RateChange(private val rate: MutableState<String>) : (String) -> Unit {
  override fun invoke(text: String) {
    rate.value = text
  }
}
