/*
 * Stores a time of day as 24-hour fields and derives everything else from them. Ordering uses a
 * seconds total, the 24-hour text is zero-padded, and the 12-hour text rebuilds its hour and AM/PM
 * marker from the stored hour.
 */
package ae.aldelor.core

import java.util.Locale

/** A wall-clock time of day. 24-hour is the canonical form; 12-hour is derived. */
data class TimeOfDay(
    val hour: Int,
    val minute: Int,
    val second: Int = 0,
) : Comparable<TimeOfDay> {

    /**
     * The constructor does not check ranges, so callers test this. Only from12Hour checks before
     * building.
     */
    val isValid: Boolean
        get() = hour in 0..23 && minute in 0..59 && second in 0..59

    /**
     * Comparison uses this total; for example, 13:05:30 gives 46800 + 300 + 30 = 47130.
     */
    val secondsSinceMidnight: Int
        get() = hour * 3600 + minute * 60 + second

    override fun compareTo(other: TimeOfDay): Int =
        secondsSinceMidnight.compareTo(other.secondsSinceMidnight)

    val display24: String
        get() = String.format(Locale.ROOT, "%02d:%02d:%02d", hour, minute, second)

    val display12: String
        get() = String.format(
            Locale.ROOT,
            "%d:%02d:%02d %s",
            hour12,
            minute,
            second,
            if (isPM) "PM" else "AM",
        )

    /**
     * Maps hours 0 and 12 to 12, so 00:15 displays as 12:15 AM and 13:00 as 1:00 PM.
     */
    val hour12: Int
        get() = (hour % 12).let { if (it == 0) 12 else it }

    val isPM: Boolean
        get() = hour >= 12

    companion object {
        val MIDNIGHT = TimeOfDay(0, 0, 0)

        fun from12Hour(hour12: Int, minute: Int, second: Int = 0, isPM: Boolean): TimeOfDay? {
            if (hour12 !in 1..12 || minute !in 0..59 || second !in 0..59) return null
            // Here 12 % 12 is 0, so 12 AM becomes hour 0 and 12 PM becomes hour 12; 7 PM gives 7 +
            // 12 = 19.
            val h = (hour12 % 12) + if (isPM) 12 else 0
            return TimeOfDay(h, minute, second)
        }
    }
}
