package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state of the stopwatch seconds field. */
internal object StopwatchSecondsDefault : () -> MutableState<String> {
    /**
     * Seconds start at 0, so the default total is 300 seconds.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("0")
}
