package ae.aldelor.core

import java.time.ZoneId

/**
 * Options for date calculations.
 *
 * @param includeEndDate whether the end date counts as part of the period (default false).
 * @param weekendRule which weekdays are off days.
 * @param holidays holidays to mark.
 * @param zone the time zone to use; defaults to the system zone.
 */
data class DateOptions(
    val includeEndDate: Boolean = false,
    val weekendRule: WeekendRule = WeekendRule.SAT_SUN,
    val holidays: List<Holiday> = emptyList(),
    val zone: ZoneId = ZoneId.systemDefault(),
)
