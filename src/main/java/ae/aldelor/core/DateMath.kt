package ae.aldelor.core

import java.math.BigDecimal
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Locale
import kotlin.math.abs

// ── Private helpers ───────────────────────────────────────────────────────────

private fun longWeekday(day: DayOfWeek): String = CalendarKit.weekdayLong(day)

private fun shortWeekday(day: DayOfWeek): String = CalendarKit.weekdayShort(day)

/** Plural suffix for a count: empty for exactly one, `"s"` otherwise. */
private fun plural(count: Long): String = if (count == 1L) "" else "s"

private fun plural(count: Int): String = plural(count.toLong())

/**
 * Format the ratio [amount] / [per] as a decimal rounded to [scale] places,
 * zero when the division yields nothing.
 */
private fun ratio(amount: Long, per: Long, scale: Int): String =
    Num.string(
        Num.round(Num.divide(BigDecimal.valueOf(amount), BigDecimal.valueOf(per)) ?: BigDecimal.ZERO, scale),
        scale,
    )

/** Parse a `year-month-day` key back into a [LocalDate], or null when malformed. */
private fun dayFromKey(key: String): LocalDate? {
    // A leading minus sign adds a fourth part, so a negative year returns null.
    val parts = key.split("-")
    if (parts.size != 3) return null
    val y = parts[0].toIntOrNull() ?: return null
    val m = parts[1].toIntOrNull() ?: return null
    val d = parts[2].toIntOrNull() ?: return null
    // An impossible date such as 2023-02-30 throws in LocalDate.of and becomes null here.
    return runCatching { LocalDate.of(y, m, d) }.getOrNull()
}

/**
 * The anniversary of [birth]'s month/day in [year], clamping Feb 29 to
 * Mar 1 in non-leap years so the date is always defined.
 */
private fun nextBirthdayAnniversary(birth: LocalDate, year: Int): LocalDate =
    if (birth.monthValue == 2 && birth.dayOfMonth == 29 && !CalendarKit.isLeapYear(year)) {
        LocalDate.of(year, 3, 1)
    } else {
        LocalDate.of(year, birth.monthValue, birth.dayOfMonth)
    }

/**
 * The next (or current, when it lands today) occurrence of [birth]'s
 * month/day on or after [asOf].
 */
private fun nextBirthday(birth: LocalDate, asOf: LocalDate): LocalDate {
    val onOrAfter = nextBirthdayAnniversary(birth, asOf.year)
    // An anniversary equal to asOf is kept; only one already past rolls to next year.
    return if (onOrAfter.isBefore(asOf)) nextBirthdayAnniversary(birth, asOf.year + 1) else onOrAfter
}

/**
 * The Julian Day Number of [date] (proleptic Gregorian), computed with exact
 * integer arithmetic.
 */
private fun julianDay(date: LocalDate): Long {
    val year = date.year
    val month = date.monthValue
    val day = date.dayOfMonth
    // adj is 1 for January and February and 0 otherwise, so the counted year starts in March and
    // leap day falls at its end.
    val adj = (14 - month) / 12
    val y = year + 4800 - adj
    val m = month + 12 * adj - 3
    // Example: 2000-01-01 gives adj 1, y 6799 and m 10, so 1 + 306 + 2481635 + 1699 − 67 + 16 −
    // 32045 = 2451545. The 365L keeps the sum in Long.
    return day + (153 * m + 2) / 5 + y * 365L + y / 4 - y / 100 + y / 400 - 32045
}

/**
 * Render a total-second count as `"Hh MMm SSs"`. Negative totals prefix a
 * single `−`.
 */
private fun hms(totalSeconds: Long): String {
    // The fields are built from the magnitude, so -90 reads "−0h 01m 30s" with a single sign.
    val abs = abs(totalSeconds)
    val sign = if (totalSeconds < 0) "−" else ""
    // Locale.US keeps the digits ASCII whatever the default locale is.
    return "%s%dh %02dm %02ds".format(
        Locale.US,
        sign, abs / 3600, (abs % 3600) / 60, abs % 60
    )
}

/**
 * Like [hms], but folds whole days in front. Drops the `days` segment when
 * the total is less than a full day, so the format reads the same as [hms]
 * in that range.
 *
 * Examples:
 * - `dhms(22463)` → `"6h 14m 22s"`
 * - `dhms(86400)` → `"1 day, 0h 00m 00s"`
 */
private fun dhms(totalSeconds: Long): String {
    val abs = abs(totalSeconds)
    val sign = if (totalSeconds < 0) "−" else ""
    val days = abs / 86_400
    val rem = abs % 86_400
    if (days == 0L) return sign + hms(rem)
    // Example: 90061 seconds gives 1 day and a remainder of 3661, so it reads "1 day, 1h 01m 01s".
    return "%s%s %s, %dh %02dm %02ds".format(
        Locale.US,
        sign,
        Num.int(days),
        if (days == 1L) "day" else "days",
        rem / 3600, (rem % 3600) / 60, rem % 60,
    )
}
