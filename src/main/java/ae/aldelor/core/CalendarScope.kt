package ae.aldelor.core

/** The span a calendar view shows; [key] is how it is stored. */
enum class CalendarScope(val title: String, val key: String) {
    DAY("Day", "day"),
    WEEK("Week", "week"),
    MONTH("Month", "month"),
    YEAR("Year", "year"),
}
