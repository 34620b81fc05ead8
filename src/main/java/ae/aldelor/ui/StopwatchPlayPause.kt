/*
 * Click handler that pauses Clock if built as running, else resumes it.
 */
package ae.aldelor.ui

import android.content.Context

class StopwatchPlayPause(
  private val running: Boolean,
  private val context: Context,
) : () -> Unit {
  override fun invoke() {
    if (running) Clock.pause() else Clock.resume(context)
  }
}
