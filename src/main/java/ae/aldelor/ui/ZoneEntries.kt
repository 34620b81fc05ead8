/*
 * Holds a zone conversion's date, time and two zone IDs as Compose state, so any write recomposes
 * whatever reads them.
 */
package ae.aldelor.ui

import ae.aldelor.core.TimeOfDay
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate

internal class ZoneEntries(today: LocalDate, home: String) {
    var date by mutableStateOf(today)
    var time by mutableStateOf(TimeOfDay(9, 0))
    var from by mutableStateOf(home)
    /**
     * Starts on London unless home is London, then on UTC, so the two zones begin different.
     */
    var to by mutableStateOf(if (home == "Europe/London") "UTC" else "Europe/London")
}
