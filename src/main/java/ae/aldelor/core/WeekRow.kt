package ae.aldelor.core

/** One calendar week as a row. */
data class WeekRow(val isoWeek: Int, val days: List<DayCell>) {
    /**
     * Falls back to the week number only when days is empty.
     */
    val id: String get() = days.firstOrNull()?.key ?: isoWeek.toString()
}
