/*
 * Passes the first day of the summary's month to onOpenMonth.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.MonthSummary
import java.time.LocalDate

internal class OpenMonthAction(private val summary: MonthSummary, private val onOpenMonth: (LocalDate) -> Unit) : () -> Unit {
    override fun invoke() {
        // A null date from makeLocalDate skips the callback.
        CalendarKit.makeLocalDate(1, summary.month, summary.year)?.let(onOpenMonth)
    }
}
