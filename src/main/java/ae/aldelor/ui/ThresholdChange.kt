/*
 * Callback object that writes each edited threshold text into its state.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class ThresholdChange(private val threshold: MutableState<String>) : (String) -> Unit {
  override fun invoke(text: String) {
    threshold.value = text
  }
}
