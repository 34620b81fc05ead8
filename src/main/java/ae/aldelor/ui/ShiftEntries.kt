package ae.aldelor.ui

import ae.aldelor.core.TimeOfDay
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * User-entered parameters for the shift calculator.
 *
 * Defaults: a 09:00–17:30 shift with a 60-minute break, compared against an
 * 8-hour standard. The rate starts off until the user turns it on.
 */
internal class ShiftEntries {
    /**
     * 09:00–17:30 is 8.5 h. Less the 60-minute break that leaves 7.5 h, half an hour under the
     * 8-hour standard.
     */
    var start by mutableStateOf(TimeOfDay(9, 0)); var end by mutableStateOf(TimeOfDay(17, 30))
    var breakText by mutableStateOf("60")
    var compareStandard by mutableStateOf(true) // standard comparison is on by default
    var standardText by mutableStateOf("8")
    var applyRate by mutableStateOf(false); var rateText by mutableStateOf("50")
}
