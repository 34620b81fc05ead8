package ae.aldelor.core

/** A per-calendar-month roll-up of day counts. */
data class MonthSummary(
    val month: Int,
    val year: Int,
    val name: String,
    val totalDays: Int,
    val workdays: Int,
    val weekendDays: Int,
    val holidays: Int,
    val firstWeekday: String,
    val lastWeekday: String,
)
