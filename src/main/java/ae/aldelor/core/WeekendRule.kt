package ae.aldelor.core

import java.time.DayOfWeek
import java.time.LocalDate

/**
 * A configurable "which days are the weekend" rule.
 *
 * This generalises "weekday vs weekend" into an arbitrary set of weekend
 * days, so the user can pick Sat–Sun, Fri–Sat, Fri–Sun, Fri, Sun, or none at all.
 */
data class WeekendRule(val days: Set<DayOfWeek>) {

    fun isWeekend(day: DayOfWeek) = day in days
    fun isWeekend(date: LocalDate) = date.dayOfWeek in days

    /** The weekend days expressed as CalendarKit calendar numbers. */
    val dayNumbers: Set<Int> get() = days.map { CalendarKit.calendarNumber(it) }.toSet()

    val summary: String get() {
        // An empty set gets a fixed label instead of an empty join.
        if (days.isEmpty()) return if (CalendarKit.arabicNames) "بلا عطلة" else "No weekend"
        // Sunday-first visual order, then join with " + " (or " و" if Arabic).
        val ordered = CalendarKit.weekdaysSundayFirst.filter { it in days }
        val sep = if (CalendarKit.arabicNames) " و" else " + "
        return ordered.joinToString(sep) { CalendarKit.weekdayShort(it) }
    }

    data class Preset(val id: String, val name: String, val rule: WeekendRule)

    companion object {
        val SAT_SUN = WeekendRule(setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY))
        val FRI_SAT = WeekendRule(setOf(DayOfWeek.FRIDAY, DayOfWeek.SATURDAY))
        val FRI_SUN = WeekendRule(setOf(DayOfWeek.FRIDAY, DayOfWeek.SUNDAY))
        val FRI_ONLY = WeekendRule(setOf(DayOfWeek.FRIDAY))
        val SUN_ONLY = WeekendRule(setOf(DayOfWeek.SUNDAY))
        /**
         * With no days, both isWeekend overloads always return false.
         */
        val NONE = WeekendRule(emptySet())

        /**
         * The ids are lookup keys for preset(). Keep them distinct, because only the first match
         * is returned.
         */
        val presets: List<Preset> = listOf(
            Preset("sat-sun", "Saturday & Sunday", SAT_SUN),
            Preset("fri-sat", "Friday & Saturday (Gulf)", FRI_SAT),
            Preset("fri-sun", "Friday & Sunday", FRI_SUN),
            Preset("fri", "Friday only", FRI_ONLY),
            Preset("sun", "Sunday only", SUN_ONLY),
            Preset("none", "No weekend (7-day week)", NONE),
        )

        /**
         * An unknown id returns null.
         */
        fun preset(id: String): Preset? = presets.firstOrNull { it.id == id }

        /** Build a rule from a set of CalendarKit calendar numbers; unknown numbers are skipped. */
        fun fromDayNumbers(numbers: Set<Int>): WeekendRule =
            WeekendRule(numbers.mapNotNull { CalendarKit.dayOfWeek(it) }.toSet())
    }
}
