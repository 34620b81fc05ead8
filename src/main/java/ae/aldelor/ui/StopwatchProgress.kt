package ae.aldelor.ui

import androidx.compose.runtime.MutableLongState

// Fraction of the countdown timer that has already run out.
class StopwatchProgress(
  private val now: MutableLongState,
) : () -> Float {
  /**
   * With total 60 and 15 left this gives 0.75; a zero total yields 0 instead of dividing by zero.
   */
  override fun invoke(): Float =
    if (Clock.tTotal > 0)
      1f - Clock.tLeft(now.longValue).toFloat() / Clock.tTotal
    else 0f
}
