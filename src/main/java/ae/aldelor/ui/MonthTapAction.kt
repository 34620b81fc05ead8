/*
 * Binds one day cell to onTap; invoking it reports that cell's date.
 */
package ae.aldelor.ui

import ae.aldelor.core.DayCell
import java.time.LocalDate

internal class MonthTapAction(private val onTap: (LocalDate) -> Unit, private val day: DayCell) : () -> Unit {
    override fun invoke() {
        onTap(day.date)
    }
}
