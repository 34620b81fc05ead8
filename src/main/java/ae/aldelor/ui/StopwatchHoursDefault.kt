package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state of the stopwatch hours field. */
internal object StopwatchHoursDefault : () -> MutableState<String> {
    /**
     * Hours start at 0, so the default duration is five minutes.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("0")
}
