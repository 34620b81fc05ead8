/*
 * Binds one day cell to onHold, so invoking it reports that cell's date.
 */
package ae.aldelor.ui

import ae.aldelor.core.DayCell
import java.time.LocalDate

internal class MonthHoldAction(private val onHold: (LocalDate) -> Unit, private val day: DayCell) : () -> Unit {
    override fun invoke() {
        onHold(day.date)
    }
}
