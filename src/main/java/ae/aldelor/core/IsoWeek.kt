/*
 * Formats a week-year and week number as a fixed-width label.
 */
package ae.aldelor.core

import java.util.Locale

data class IsoWeek(val weekYear: Int, val week: Int) {
    /**
     * Locale.ROOT keeps ASCII digits; weekYear 987, week 3 gives 0987-W03.
     */
    val label: String get() = "%04d-W%02d".format(Locale.ROOT, weekYear, week)
}
