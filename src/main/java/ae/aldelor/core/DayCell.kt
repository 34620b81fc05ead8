/*
 * Describes one day in a month grid, flagging period membership, today, weekend and any holiday
 * name.
 */
package ae.aldelor.core

import java.time.LocalDate

/** One cell in the month grid. */
data class DayCell(
    val key: String,
    val date: LocalDate,
    val dayNumber: Int,
    val monthNumber: Int,
    val inPeriod: Boolean,
    val isToday: Boolean,
    val isWeekend: Boolean,
    val holidayName: String?,
) {
    /**
     * A day is a workday only when it is neither a weekend nor a named holiday.
     */
    val isWorkday: Boolean get() = !isWeekend && holidayName == null
}
