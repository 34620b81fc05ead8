/*
 * Builds row content that labels a button Pause while running, Resume otherwise.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

fun stopwatchPauseLabel(running: Boolean): @Composable RowScope.() -> Unit {
  return {
    Text(if (running) "Pause" else "Resume")
  }
}
