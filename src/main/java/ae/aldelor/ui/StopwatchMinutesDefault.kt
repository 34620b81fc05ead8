package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state of the stopwatch minutes field. */
internal object StopwatchMinutesDefault : () -> MutableState<String> {
    /**
     * Five minutes matches a preset; Start then runs 300,000 ms.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("5")
}
