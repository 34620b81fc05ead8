/*
 * Binds one week-row day cell to onHold, so invoking it reports that date.
 */
package ae.aldelor.ui

import ae.aldelor.core.DayCell
import java.time.LocalDate

internal class WeekHoldAction(private val onHold: (LocalDate) -> Unit, private val day: DayCell) : () -> Unit {
    override fun invoke() {
        onHold(day.date)
    }
}
