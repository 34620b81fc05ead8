/*
 * Fills the hours, minutes and seconds fields from a preset minute count, then starts the timer
 * for that same span.
 */
package ae.aldelor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

class PresetMinutesAction(
    private val m: Int,
    private val hours: MutableState<String>,
    private val minutes: MutableState<String>,
    private val seconds: MutableState<String>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // For m = 90 the fields become "1" and "30".
        hours.value = (m / 60).toString()
        minutes.value = (m % 60).toString()
        seconds.value = "0"
        // The Long literal makes the multiplication Long, avoiding Int overflow, so 90 gives
        // 5,400,000.
        Clock.startTimer(context, m * 60_000L)
    }
}
