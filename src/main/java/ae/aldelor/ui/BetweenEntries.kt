/*
 * Holds editable start and end dates and times as Compose state; both dates begin at the given
 * day, times at 8:30 and 17:30.
 */
package ae.aldelor.ui

import ae.aldelor.core.TimeOfDay

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.time.LocalDate

internal class BetweenEntries(today: LocalDate) {
    var startDate by mutableStateOf(today)
    var startTime by mutableStateOf(TimeOfDay(8, 30))
    var endDate by mutableStateOf(today)
    var endTime by mutableStateOf(TimeOfDay(17, 30))
}
