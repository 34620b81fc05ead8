/*
 * Tab-change handler that updates the tab state, then saves the choice under the "tab.stopwatch"
 * setting.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import androidx.compose.runtime.MutableState

class StopwatchTabSelector(
  private val store: Store,
  private val tab: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(value: String) {
    tab.value = value
    store.setSetting("tab.stopwatch", value)
  }
}
