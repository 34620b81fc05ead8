/*
 * Implements date arithmetic over java.time: the span between two dates, shifting a date-time by a
 * mix of units, facts about a single day, age from a birth date, the nth weekday of a month, and
 * the gap between two date-times. Each operation takes a DateOptions, which supplies the zone, the
 * weekend rule, the holiday list and whether the end date counts. Each returns a data class whose
 * `rows` getter builds a fresh list of ResultRow entries on every read. The private top-level
 * helpers turn counts, ratios and second totals into the text those rows show.
 */
package ae.aldelor.core

import java.math.BigDecimal
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Locale
import kotlin.math.abs
import java.time.LocalDateTime
import java.time.Period
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.time.temporal.IsoFields
import java.time.temporal.TemporalAdjusters
import java.time.temporal.WeekFields

// ── Private helpers ───────────────────────────────────────────────────────────

private fun longWeekday(day: DayOfWeek): String = CalendarKit.weekdayLong(day)

private fun shortWeekday(day: DayOfWeek): String = CalendarKit.weekdayShort(day)

/** Plural suffix for a count: empty for exactly one, `"s"` otherwise. */
internal fun plural(count: Long): String = if (count == 1L) "" else "s"

/**
 * The Int overload widens to Long, so both overloads share one rule for what counts as singular.
 */
internal fun plural(count: Int): String = plural(count.toLong())

/** "Eid al-Fitr (5 Jan 2026)", or the bare name when the key is no date. */
private fun holidayLabel(holiday: Holiday): String =
    CalendarKit.dateFromDayKey(holiday.key)?.let { "${holiday.name} (${CalendarKit.shortDate(it)})" } ?: holiday.name

/** "3 months", "1 workday". */
private fun termLabel(term: DateMath.Term): String {
    // Locale.ROOT keeps the lowercasing independent of the device locale, so unit names always map
    // the same way.
    val unit = term.unit.label.lowercase(Locale.ROOT)
    // The singular test uses the absolute amount, so 1 gives "1 month" and -1 gives "-1 month".
    // Any other amount keeps the plural label, for example "3 months".
    return "${term.amount} ${if (abs(term.amount) == 1) unit.removeSuffix("s") else unit}"
}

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
internal fun dayFromKey(key: String): LocalDate? {
    // A key with a leading minus splits into four parts and returns null. For example,
    // "-0001-01-01" splits into "", "0001", "01" and "01".
    val parts = key.split("-")
    if (parts.size != 3) return null
    val y = parts[0].toIntOrNull() ?: return null
    val m = parts[1].toIntOrNull() ?: return null
    val d = parts[2].toIntOrNull() ?: return null
    // LocalDate.of throws for an impossible day such as month 2, day 30. runCatching turns that
    // throw into null instead of letting it escape.
    return runCatching { LocalDate.of(y, m, d) }.getOrNull()
}

/**
 * The anniversary of [birth]'s month/day in [year], clamping Feb 29 to
 * Mar 1 in non-leap years so the date is always defined.
 */
private fun nextBirthdayAnniversary(birth: LocalDate, year: Int): LocalDate =
    if (birth.monthValue == 2 && birth.dayOfMonth == 29 && !CalendarKit.isLeapYear(year)) {
        // For a birth on 2000-02-29 and the year 2025, this branch returns 2025-03-01.
        LocalDate.of(year, 3, 1)
    } else {
        LocalDate.of(year, birth.monthValue, birth.dayOfMonth)
    }

/**
 * The next (or current, when it lands today) occurrence of [birth]'s
 * month/day on or after [asOf].
 */
private fun nextBirthday(birth: LocalDate, asOf: LocalDate): LocalDate {
    // This year's anniversary is tried first. Because isBefore is strict, an anniversary that
    // falls on asOf is kept, so the days to the next birthday can be zero.
    val onOrAfter = nextBirthdayAnniversary(birth, asOf.year)
    return if (onOrAfter.isBefore(asOf)) nextBirthdayAnniversary(birth, asOf.year + 1) else onOrAfter
}

/**
 * The Julian Day Number of [date] (proleptic Gregorian), computed with exact
 * integer arithmetic.
 */
private fun julianDay(date: LocalDate): Long {
    // The formula turns a proleptic Gregorian date into a Julian Day Number. As a check,
    // 2000-01-01 gives adj=1, y=6799 and m=10. The sum is 1 + 306 + 2481635 + 1699 − 67 + 16 −
    // 32045, which is 2451545.
    val year = date.year
    val month = date.monthValue
    val day = date.dayOfMonth
    // adj is 1 for January and February and 0 for every other month. Those two months are
    // therefore counted as the end of the previous year, which puts any leap day last in the
    // shifted year.
    val adj = (14 - month) / 12
    val y = year + 4800 - adj
    // After the shift, m runs from 0 for March to 11 for February. The term (153*m+2)/5 then
    // counts the days in the months before m in that March-based year.
    val m = month + 12 * adj - 3
    // The 365L literal makes the year term a Long before the other terms are added.
    return day + (153 * m + 2) / 5 + y * 365L + y / 4 - y / 100 + y / 400 - 32045
}

/**
 * Render a total-second count as `"Hh MMm SSs"`. Negative totals prefix a
 * single `−`.
 */
private fun hms(totalSeconds: Long): String {
    // The sign is taken first and the digits come from the magnitude, so -3725 gives the sign
    // followed by "1h 02m 05s".
    val abs = abs(totalSeconds)
    val sign = if (totalSeconds < 0) "−" else ""
    // Locale.US fixes the digits and format regardless of the default locale. Hours are not
    // wrapped at 24, so 90000 seconds gives "25h 00m 00s".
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
    // For 90061 seconds, days is 1 and rem is 3661, which formats as "1 day, 1h 01m 01s".
    val days = abs / 86_400
    val rem = abs % 86_400
    // rem is never negative, so hms adds no sign of its own here and the sign shows only once.
    if (days == 0L) return sign + hms(rem)
    return "%s%s %s, %dh %02dm %02ds".format(
        Locale.US,
        sign,
        Num.int(days),
        if (days == 1L) "day" else "days",
        rem / 3600, (rem % 3600) / 60, rem % 60,
    )
}

/**
 * Date arithmetic. The result objects build their own presentation rows.
 */
object DateMath {

    // --- Duration between two dates -------------------------------------------------

    /**
     * Measures the span between two dates, ordered so the earlier one is the start.
     *
     * The elapsed-second difference is taken between the local midnights of the start
     * and the effective end in the chosen zone, so a daylight-saving change shows up
     * against the nominal days x 24h.
     */
    fun duration(from: LocalDate, to: LocalDate, options: DateOptions): Duration {
        // The two dates are swapped when needed so that every count below is measured forward from
        // the earlier date. The reversed flag keeps the original order so the rows can note it.
        val reversed = to.isBefore(from)
        val start = if (reversed) to else from
        val endDate = if (reversed) from else to
        val effectiveEnd = if (options.includeEndDate) endDate.plusDays(1) else endDate
        // Including the end date moves the exclusive bound one day later. From Jan 1 to Jan 3, the
        // count then runs to Jan 4.
        val days = CalendarKit.dayCount(start, effectiveEnd)

        // Period gives the calendar split into years, months and days over the same range as the
        // day count.
        val period = Period.between(start, effectiveEnd)
        // The weekend and holiday counts both cover the days from start up to, but not including,
        // start plus days. holidaysInRange already drops holidays that fall on a weekend, so the
        // workday subtraction below never removes the same day twice.
        val weekendDays = countWeekendDays(start, days, options.weekendRule)
        val holidays = holidaysInRange(start, days, options)

        // Both ends are local midnights in options.zone. Across a one-hour spring-forward change,
        // elapsedSeconds comes out 3600 below days × 86400, which the Duration rows report as a
        // shift.
        val startInstant = start.atStartOfDay(options.zone)
        val endInstant = effectiveEnd.atStartOfDay(options.zone)
        val elapsedSeconds = ChronoUnit.SECONDS.between(startInstant, endInstant)

        return Duration(
            start = start,
            end = endDate,
            effectiveEnd = effectiveEnd,
            reversed = reversed,
            options = options,
            totalDays = days,
            years = period.years,
            months = period.months,
            days = period.days,
            totalMonths = ChronoUnit.MONTHS.between(start, effectiveEnd),
            totalWeeks = days / 7,
            remainderDays = days % 7,
            workdays = days - weekendDays - holidays.size,
            weekendDays = weekendDays,
            excludedHolidays = holidays,
            elapsedSeconds = elapsedSeconds,
        )
    }

    /**
     * Each full week adds one count per weekend day in the rule. The leftover days%7 are checked
     * one by one from the starting weekday, and DayOfWeek.plus wraps from Sunday back to Monday.
     * For example, a Monday start with 10 days and a Saturday–Sunday rule gives 2 from the full
     * week plus 0 for Monday to Wednesday, a total of 2.
     */
    fun countWeekendDays(from: LocalDate, days: Long, rule: WeekendRule): Long {
        // A zero or negative day count, or a rule with no weekend days, gives 0.
        if (days <= 0 || rule.days.isEmpty()) return 0
        var count = (days / 7) * rule.days.size
        for (i in 0 until (days % 7)) {
            if (rule.isWeekend(from.dayOfWeek.plus(i))) count++
        }
        return count
    }

    fun holidaysInRange(
        start: LocalDate, days: Long, options: DateOptions
    ): List<Holiday> {
        // The end bound is exclusive, matching the day count, which already includes the extra day
        // when the end date is included.
        if (days <= 0 || options.holidays.isEmpty()) return emptyList()
        val end = start.plusDays(days)
        val seen = mutableSetOf<String>()
        val out = mutableListOf<Holiday>()
        for (h in options.holidays) {
            // Duplicate keys are counted once. Only keys that were kept are recorded, but any
            // duplicate of a skipped key resolves to the same skipped date anyway.
            if (h.key in seen) continue
            // Keys that do not parse as year-month-day are ignored and never count against
            // workdays.
            val parsed = dayFromKey(h.key) ?: continue
            if (parsed >= start && parsed < end && !options.weekendRule.isWeekend(parsed.dayOfWeek)) {
                seen += h.key
                out += h
            }
        }
        // The result is sorted by the key string, not by the parsed date.
        return out.sortedBy { it.key }
    }

    // --- Add or subtract a mix of units ---------------------------------------------

    /**
     * Sums the terms per unit and applies the units in their declared order, then
     * produces one result so the breakdown rows can show what happened, including
     * any end-of-month clamp.
     */
    fun shift(
        base: LocalDateTime,
        terms: List<Term>,
        subtracting: Boolean,
        options: DateOptions
    ): ShiftResult {
        // Subtracting negates every summed amount, so one loop serves both directions.
        val sign = if (subtracting) -1 else 1
        var zoned: ZonedDateTime = base.atZone(options.zone)
        var clampedFromDay: Int? = null

        // Units are applied in their enum declaration order, whatever order the terms arrived in.
        // Terms for the same unit are summed first, so +2 months and -1 month act as a single +1
        // month.
        for (unit in Unit.entries) {
            val amount = terms.filter { it.unit == unit }.sumOf { it.amount } * sign
            if (amount == 0) continue
            when (unit) {
                Unit.YEARS, Unit.MONTHS -> {
                    // If the day of the month changes after adding years or months, java.time
                    // clamped the date to the month end. For example, Jan 31 plus one month gives
                    // Feb 28 or 29, so 31 is recorded. Only the last such clamp is kept.
                    val requested = zoned.dayOfMonth
                    zoned = if (unit == Unit.YEARS) zoned.plusYears(amount.toLong())
                            else zoned.plusMonths(amount.toLong())
                    if (zoned.dayOfMonth != requested) clampedFromDay = requested
                }
                Unit.WEEKS -> zoned = zoned.plusWeeks(amount.toLong())
                Unit.DAYS -> zoned = zoned.plusDays(amount.toLong())
                Unit.WORKDAYS -> {
                    // Workdays are counted on the local date. with(date) then keeps the time of
                    // day and the zone from the running value.
                    val date = addWorkdays(zoned.toLocalDate(), amount, options)
                    zoned = zoned.with(date)
                }
                Unit.HOURS -> zoned = zoned.plusHours(amount.toLong())
                Unit.MINUTES -> zoned = zoned.plusMinutes(amount.toLong())
                Unit.SECONDS -> zoned = zoned.plusSeconds(amount.toLong())
            }
        }
        // daysMoved compares calendar dates, so an hour shift that crosses midnight counts as a
        // day moved.
        val result = zoned.toLocalDateTime()
        val daysMoved = CalendarKit.dayCount(base.toLocalDate(), result.toLocalDate())
        return ShiftResult(base, result, terms, subtracting, options, daysMoved, clampedFromDay)
    }

    /**
     * The walk moves one day at a time in the sign's direction, and the starting date itself is
     * never counted. A day counts only when it is not a weekend day and its day key is not in the
     * holiday set.
     */
    fun addWorkdays(to: LocalDate, count: Int, options: DateOptions): LocalDate {
        if (count == 0) return to
        val step = if (count > 0) 1L else -1L
        // Holiday keys are compared as exact strings against CalendarKit.dayKey, with no parsing.
        val holidays = options.holidays.map { it.key }.toSet()
        var remaining = kotlin.math.abs(count)
        var date = to
        var guard = 0L
        // The step cap of |count| × 10 + 3650 stops the walk even when no day can qualify, for
        // example when every weekday is marked as a weekend. The date where the walk stopped is
        // then returned. A count of 5 allows 3700 steps.
        val limit = kotlin.math.abs(count).toLong() * 10 + 3_650
        while (remaining > 0 && guard < limit) {
            date = date.plusDays(step)
            guard++
            val worked = !options.weekendRule.isWeekend(date.dayOfWeek) &&
                    CalendarKit.dayKey(date) !in holidays
            if (worked) remaining--
        }
        return date
    }

    /**
     * The weekend rule is checked before the holidays. Holiday keys are matched as exact strings
     * here, so a malformed key never matches.
     */
    fun isWorkday(date: LocalDate, options: DateOptions): Boolean {
        if (options.weekendRule.isWeekend(date.dayOfWeek)) return false
        val key = CalendarKit.dayKey(date)
        return options.holidays.none { it.key == key }
    }

    // --- "What is this date" stats --------------------------------------------------

    data class DayFacts(
        val date: LocalDate,
        val options: DateOptions,
        val weekday: DayOfWeek,
        val weekdayShort: String,
        val weekdayLong: String,
        val dayOfYear: Int,
        val daysRemainingInYear: Int,
        val isoWeek: Int,
        val isoWeekYear: Int,
        val weekOfMonth: Int,
        val quarter: Int,
        val daysInMonth: Int,
        val isLeapYear: Boolean,
        val isWorkday: Boolean,
        val julianDay: Long,
        val unixTime: Long,
        val daysFromToday: Long
    ) {
        /**
         * The list is rebuilt on every read. The headline rows come first, then calendar facts,
         * the relative-day row, and finally the detail rows.
         */
        val rows: List<ResultRow>
            get() {
                val rows = mutableListOf(
                    ResultRow("Day of week", weekdayLong, weekdayShort, ResultRow.Weight.HEADLINE),
                    ResultRow("Date", CalendarKit.longDate(date), weight = ResultRow.Weight.HEADLINE),
                    ResultRow(
                        "Working day",
                        if (isWorkday) "Yes" else "No",
                        "weekend: ${options.weekendRule.summary}",
                        ResultRow.Weight.HEADLINE
                    ),
                    ResultRow(
                        "Day of year",
                        "$dayOfYear of ${if (isLeapYear) 366 else 365}",
                        "$daysRemainingInYear day${plural(daysRemainingInYear)}" +
                                " left in the year"
                    ),
                    ResultRow(
                        "ISO week",
                        "Week $isoWeek of $isoWeekYear",
                        "ISO-8601, weeks start Monday"
                    ),
                    ResultRow("Week of month", weekOfMonth.toString()),
                    ResultRow("Quarter", "Q$quarter"),
                    ResultRow("Days in month", daysInMonth.toString()),
                    ResultRow("Leap year", if (isLeapYear) "Yes" else "No")
                )
                // The count is signed, so -3 reads "3 days ago", 0 reads "Today" and 2 reads "in 2
                // days".
                when {
                    daysFromToday == 0L -> rows += ResultRow("Relative to today", "Today")
                    daysFromToday > 0 -> rows += ResultRow(
                        "Relative to today",
                        "in ${Num.int(daysFromToday)} day${plural(daysFromToday)}"
                    )
                    else -> rows += ResultRow(
                        "Relative to today",
                        "${Num.int(-daysFromToday)} day${plural(-daysFromToday)} ago"
                    )
                }
                // The timestamp is taken at midnight in options.zone, so the same date gives
                // different values in different zones.
                rows += ResultRow(
                    "Unix timestamp",
                    unixTime.toString(),
                    "seconds at local midnight",
                    ResultRow.Weight.DETAIL
                )
                rows += ResultRow(
                    "Julian day number", Num.int(julianDay),
                    weight = ResultRow.Weight.DETAIL
                )
                return rows
            }
    }

    /**
     * today defaults to the current date in the options zone, so daysFromToday agrees with that
     * zone rather than the system zone.
     */
    fun facts(date: LocalDate, options: DateOptions, today: LocalDate = LocalDate.now(options.zone)): DayFacts {
        // The leap flag sets the year length used for the days remaining. Dec 31 in a common year
        // is day 365, which leaves 0.
        val leap = CalendarKit.isLeapYear(date.year)
        // The ISO week year can differ from the calendar year: 2024-12-30 is week 1 of 2025. ISO
        // week-of-month can be 0: 2025-06-01 is a Sunday, so it sits in week 0 because its week
        // has fewer than four days in June.
        return DayFacts(
            date = date,
            options = options,
            weekday = date.dayOfWeek,
            weekdayShort = shortWeekday(date.dayOfWeek),
            weekdayLong = longWeekday(date.dayOfWeek),
            dayOfYear = date.dayOfYear,
            daysRemainingInYear = (if (leap) 366 else 365) - date.dayOfYear,
            isoWeek = date.get(WeekFields.ISO.weekOfWeekBasedYear()),
            isoWeekYear = date.get(WeekFields.ISO.weekBasedYear()),
            weekOfMonth = date.get(WeekFields.ISO.weekOfMonth()),
            quarter = date.get(IsoFields.QUARTER_OF_YEAR),
            daysInMonth = CalendarKit.daysInMonth(date.monthValue, date.year),
            isLeapYear = leap,
            isWorkday = isWorkday(date, options),
            julianDay = julianDay(date),
            unixTime = date.atStartOfDay(options.zone).toEpochSecond(),
            daysFromToday = CalendarKit.dayCount(today, date)
        )
    }

    // --- Age from a date of birth ---------------------------------------------------

    data class AgeResult(
        val birth: LocalDate,
        val reference: LocalDate,
        val years: Int,
        val months: Int,
        val days: Int,
        val totalDays: Long,
        val totalWeeks: Long,
        val totalMonths: Long,
        val bornOn: String,
        val nextBirthday: LocalDate,
        val daysToNextBirthday: Long,
        val nextBirthdayWeekday: String,
        val turningAge: Int
    ) {
        /**
         * Total hours are nominal, meaning totalDays × 24 with no daylight-saving adjustment.
         */
        val rows: List<ResultRow>
            get() = buildList {
                this += ResultRow(
                    "Age",
                    "$years years, $months months, $days days",
                    weight = ResultRow.Weight.HEADLINE
                )
                this += ResultRow("Born on a", bornOn, weight = ResultRow.Weight.HEADLINE)
                // The next-birthday value switches to a today label when the distance is zero,
                // which happens when the anniversary falls on the reference date.
                val nextLabel = if (daysToNextBirthday == 0L) "Today \uD83C\uDF89"
                else "in ${Num.int(daysToNextBirthday)} day${plural(daysToNextBirthday)}"
                this += ResultRow(
                    label = "Next birthday",
                    value = nextLabel,
                    note = "turning $turningAge, on a $nextBirthdayWeekday",
                    weight = ResultRow.Weight.HEADLINE
                )
                this += ResultRow("Total days lived", Num.int(totalDays))
                this += ResultRow("Total weeks", Num.int(totalWeeks))
                this += ResultRow("Total months", Num.int(totalMonths))
                this += ResultRow(
                    "Total hours",
                    Num.int(totalDays * 24),
                    weight = ResultRow.Weight.DETAIL
                )
            }
    }

    /**
     * Period gives the years, months and days of the age. If on comes before birth, those fields
     * come out negative.
     */
    fun age(birth: LocalDate, on: LocalDate, options: DateOptions): AgeResult {
        val period = Period.between(birth, on)
        val totalDays = CalendarKit.dayCount(birth, on)
        // turningAge is the whole years from birth to the next birthday. For a birth on 2000-02-29
        // and a reference of 2025-01-10, the next birthday is 2025-03-01 and the age turned is 25.
        val nextBirthday = nextBirthday(birth, on)
        return AgeResult(
            birth = birth,
            reference = on,
            years = period.years,
            months = period.months,
            days = period.days,
            totalDays = totalDays,
            totalWeeks = totalDays / 7,
            totalMonths = ChronoUnit.MONTHS.between(birth, on),
            bornOn = longWeekday(birth.dayOfWeek),
            nextBirthday = nextBirthday,
            daysToNextBirthday = CalendarKit.dayCount(on, nextBirthday),
            nextBirthdayWeekday = longWeekday(nextBirthday.dayOfWeek),
            turningAge = Period.between(birth, nextBirthday).years
        )
    }

    // --- Nth weekday of a month -----------------------------------------------------

    /** The [n]th [weekday] of a month; a negative [n] counts from the end. */
    fun nthWeekday(n: Int, weekday: DayOfWeek, month: Int, year: Int): LocalDate? {
        // n of 0 has no meaning. Year 0 and months outside 1..12 are also rejected before any date
        // is built.
        if (n == 0 || month !in 1..12 || year == 0) return null
        val length = CalendarKit.daysInMonth(month, year)
        if (length <= 0) return null
        // A weekday occurs 4 or 5 times in any month, and this lists those dates in ascending
        // order.
        val days = (1..length).map { LocalDate.of(year, month, it) }
            .filter { it.dayOfWeek == weekday }
        // A positive n is 1-based from the start, and -1 picks the last occurrence. An
        // out-of-range n, such as a 5th Monday in a month with four, or -6, returns null through
        // getOrNull.
        return if (n > 0) days.getOrNull(n - 1) else days.getOrNull(days.size + n)
    }

    /** The next [count] dates that fall on [weekday], starting after [after]. */
    fun upcomingWeekdays(weekday: DayOfWeek, after: LocalDate, count: Int): List<LocalDate> {
        if (count <= 0) return emptyList()
        // TemporalAdjusters.next is strictly after. If after already falls on the weekday, the
        // first result is one week later.
        val first = after.with(TemporalAdjusters.next(weekday))
        return List(count) { first.plusWeeks(it.toLong()) }
    }

    // --- Time between two instants --------------------------------------------------

    /** A decomposition of the gap between two date-times, exact to the second. */
    data class InstantSpan(
        val start: LocalDateTime,
        val end: LocalDateTime,
        val options: DateOptions,
        val totalSeconds: Long,
        val years: Int,
        val months: Int,
        val days: Int,
        val hours: Int,
        val minutes: Int,
        val seconds: Int
    ) {
        /**
         * This compares the values as the caller passed them. The calendar components are always
         * measured on the ordered pair.
         */
        val reversed: Boolean get() = end.isBefore(start)

        val rows: List<ResultRow>
            get() {
                val abs = kotlin.math.abs(totalSeconds)
                // Zero years, months or days are dropped, but hours, minutes and seconds always
                // appear. For example, 1 year, 3 days, 4h 5m 6s gives "1y 3d 4h 05m 06s".
                val phrase = listOfNotNull(
                    years.takeIf { it != 0 }?.let { "${kotlin.math.abs(it)}y" },
                    months.takeIf { it != 0 }?.let { "${kotlin.math.abs(it)}mo" },
                    days.takeIf { it != 0 }?.let { "${kotlin.math.abs(it)}d" },
                    "%dh %02dm %02ds".format(
                        Locale.US,
                        kotlin.math.abs(hours), kotlin.math.abs(minutes), kotlin.math.abs(seconds)
                    )
                ).joinToString(" ")
                val rows = mutableListOf(
                    ResultRow("Duration", phrase, weight = ResultRow.Weight.HEADLINE),
                    ResultRow("Days, hours, minutes", dhms(abs), weight = ResultRow.Weight.HEADLINE),
                    ResultRow("From", CalendarKit.fullDateTime(start)),
                    ResultRow("To", CalendarKit.fullDateTime(end)),
                    ResultRow("Total hours", ratio(abs, 3_600, 4)),
                    ResultRow("Total minutes", ratio(abs, 60, 2)),
                    ResultRow("Total seconds", Num.int(abs)),
                    ResultRow("Total days", ratio(abs, 86_400, 6), weight = ResultRow.Weight.DETAIL),
                    ResultRow("Total weeks", ratio(abs, 604_800, 6), weight = ResultRow.Weight.DETAIL)
                )
                if (reversed) rows += ResultRow(
                    "Direction", "The end is before the start",
                    weight = ResultRow.Weight.DETAIL
                )
                return rows
            }
    }

    /**
     * The total seconds come from the zoned date-times, so a daylight-saving change is
     * counted. The calendar split walks forward from the earlier date-time in whole
     * years, months, days, hours, minutes and seconds.
     */
    fun span(from: LocalDateTime, to: LocalDateTime, options: DateOptions): InstantSpan {
        // The split walks forward in local wall-clock time, with no zone applied. From
        // 2024-01-01T22:00 to 2024-01-03T01:30 it gives 1 day to Jan 2 22:00, then 3 hours, then
        // 30 minutes and 0 seconds.
        val start = minOf(from, to)
        val end = maxOf(from, to)
        val years = ChronoUnit.YEARS.between(start, end)
        val afterYears = start.plusYears(years)
        val months = ChronoUnit.MONTHS.between(afterYears, end)
        val afterMonths = afterYears.plusMonths(months)
        val days = ChronoUnit.DAYS.between(afterMonths, end)
        val afterDays = afterMonths.plusDays(days)
        val hours = ChronoUnit.HOURS.between(afterDays, end)
        val afterHours = afterDays.plusHours(hours)
        val minutes = ChronoUnit.MINUTES.between(afterHours, end)
        val afterMinutes = afterHours.plusMinutes(minutes)
        val seconds = ChronoUnit.SECONDS.between(afterMinutes, end)
        // This total uses the original from and to in the zone. It is negative when to is earlier
        // and includes any daylight-saving change, which the local split above does not.
        val totalSeconds = ChronoUnit.SECONDS.between(
            from.atZone(options.zone), to.atZone(options.zone)
        )
        // start and end are stored unordered so that reversed can detect the direction. The
        // components are all non-negative magnitudes.
        return InstantSpan(
            start = from, end = to, options = options,
            totalSeconds = totalSeconds,
            years = years.toInt(), months = months.toInt(), days = days.toInt(),
            hours = hours.toInt(), minutes = minutes.toInt(), seconds = seconds.toInt()
        )
    }

    // --- Units ----------------------------------------------------------------------

    enum class Unit(val label: String) {
        /**
         * The declaration order is the order shift applies units in. Reordering the entries
         * changes results whenever a month-end clamp or a workday walk interacts with other units.
         */
        YEARS("Years"), MONTHS("Months"), WEEKS("Weeks"), DAYS("Days"),
        WORKDAYS("Workdays"),
        HOURS("Hours"), MINUTES("Minutes"), SECONDS("Seconds")
    }

    /**
     * The amount may be negative. shift negates it again when subtracting.
     */
    data class Term(val unit: Unit, val amount: Int)

    data class Duration(
        val start: LocalDate,
        val end: LocalDate,
        val effectiveEnd: LocalDate,
        val reversed: Boolean,
        val options: DateOptions,
        val totalDays: Long,
        /** Whole calendar years, months, and the leftover days between the dates. */
        val years: Int,
        val months: Int,
        val days: Int,
        val totalMonths: Long,
        val totalWeeks: Long,
        val remainderDays: Long,
        val workdays: Long,
        val weekendDays: Long,
        val excludedHolidays: List<Holiday>,
        /** Whole seconds between the zoned start and end instants. */
        val elapsedSeconds: Long
    ) {
        /**
         * nominalSeconds treats every day as exactly 86400 seconds. hasDstShift compares the real
         * elapsed time against this value.
         */
        val nominalSeconds: Long get() = totalDays * 86_400

        /** True when a daylight-saving change makes the real elapsed time differ from days x 24h. */
        val hasDstShift: Boolean get() = elapsedSeconds != nominalSeconds

        /** "2 years, 3 months, 14 days" with zero years and months dropped; days show when nonzero or alone. */
        val calendarPhrase: String
            get() {
                // Zero years and zero months are omitted. Days appear when nonzero or when nothing
                // else would, so 1 year, 0 months and 5 days gives "1 year, 5 days", and an empty
                // span gives "0 days".
                val parts = mutableListOf<String>()
                if (years != 0) parts += "$years year${plural(kotlin.math.abs(years))}"
                if (months != 0) parts += "$months month${plural(kotlin.math.abs(months))}"
                if (days != 0 || parts.isEmpty()) {
                    parts += "$days day${plural(kotlin.math.abs(days))}"
                }
                return parts.joinToString(", ")
            }

        val rows: List<ResultRow>
            get() {
                val rows = mutableListOf(
                    ResultRow(
                        "Total days", Num.int(totalDays),
                        note = if (options.includeEndDate) "end date included"
                        else "end date not included",
                        weight = ResultRow.Weight.HEADLINE
                    ),
                    ResultRow(
                        "Calendar breakdown", calendarPhrase,
                        weight = ResultRow.Weight.HEADLINE
                    ),
                    ResultRow(
                        "Workdays", Num.int(workdays),
                        note = "weekend: ${options.weekendRule.summary}" +
                                if (excludedHolidays.isEmpty()) ""
                                else ", ${excludedHolidays.size} holiday${plural(excludedHolidays.size)} excluded",
                        weight = ResultRow.Weight.HEADLINE
                    ),
                    ResultRow("From", CalendarKit.longDate(start)),
                    ResultRow("To", CalendarKit.longDate(end)),
                    ResultRow(
                        "Weeks and days",
                        "${Num.int(totalWeeks)} week${plural(totalWeeks)}" +
                                " $remainderDays day${plural(remainderDays)}"
                    ),
                    ResultRow("Total weeks", ratio(totalDays, 7, 4)),
                    ResultRow("Total months", Num.int(totalMonths), "whole calendar months"),
                    ResultRow("Weekend days", Num.int(weekendDays))
                )
                // The holiday row appears only when holidays were subtracted. Its count equals the
                // amount subtracted from workdays.
                if (excludedHolidays.isNotEmpty()) {
                    rows += ResultRow(
                        "Holidays in range",
                        excludedHolidays.joinToString(", ") { holidayLabel(it) },
                        "${excludedHolidays.size} working day${plural(excludedHolidays.size)} removed"
                    )
                }
                // Hours, minutes and seconds are nominal values from totalDays, and any
                // daylight-saving difference gets its own row below.
                rows += ResultRow("Hours", Num.int(totalDays * 24), weight = ResultRow.Weight.DETAIL)
                rows += ResultRow("Minutes", Num.int(totalDays * 1_440), weight = ResultRow.Weight.DETAIL)
                rows += ResultRow("Seconds", Num.int(nominalSeconds), weight = ResultRow.Weight.DETAIL)
                if (hasDstShift) {
                    // A positive shift means more real time than the nominal total. Across a
                    // spring-forward change the value is -3600, shown as a sign plus "1h 00m 00s".
                    val shift = elapsedSeconds - nominalSeconds
                    rows += ResultRow(
                        "Daylight-saving shift",
                        "${if (shift > 0) "+" else "\u2212"}${hms(kotlin.math.abs(shift))}",
                        note = "real elapsed time is ${dhms(elapsedSeconds)} in ${options.zone.id}",
                        weight = ResultRow.Weight.DETAIL
                    )
                }
                // The counts were computed on the swapped dates, so this row records that the
                // caller's end came first.
                if (reversed) rows += ResultRow(
                    "Direction", "End date is before start date",
                    note = "counts are shown as magnitudes",
                    weight = ResultRow.Weight.DETAIL
                )
                return rows
            }
    }

    data class ShiftResult(
        val base: LocalDateTime,
        val result: LocalDateTime,
        val terms: List<Term>,
        val subtracting: Boolean,
        val options: DateOptions,
        val daysMoved: Long,
        /** Set when a month/year shift had to land on the last valid day. */
        val clampedFromDay: Int?
    ) {
        val rows: List<ResultRow>
            get() {
                // Terms are listed one by one as they were entered, not merged per unit.
                // Zero-amount terms are dropped, and "nothing" is shown when none remain. The
                // direction comes from the label rather than from a sign on the amounts.
                val rows = mutableListOf(
                    ResultRow(
                        "Result", CalendarKit.longDate(result.toLocalDate()),
                        weight = ResultRow.Weight.HEADLINE
                    ),
                    ResultRow(
                        "Day of week", longWeekday(result.dayOfWeek),
                        weight = ResultRow.Weight.HEADLINE
                    ),
                    ResultRow("Short form", CalendarKit.fullDate(result.toLocalDate())),
                    ResultRow("Starting from", CalendarKit.longDate(base.toLocalDate())),
                    ResultRow(
                        if (subtracting) "Subtracted" else "Added",
                        terms.filter { it.amount != 0 }.joinToString(", ") { termLabel(it) }
                            .ifEmpty { "nothing" }
                    ),
                    ResultRow("Net days moved", Num.int(daysMoved))
                )
                // The time row appears only when the hour or minute is nonzero. A result whose
                // only non-midnight part is the seconds omits it.
                if (result.hour != 0 || result.minute != 0) {
                    rows += ResultRow("Time of day", CalendarKit.clock(result))
                }
                // This row appears only when shift recorded a month-end clamp, and it reports the
                // day of the month that was requested.
                clampedFromDay?.let {
                    rows += ResultRow(
                        "Clamped to month end",
                        "day $it does not exist in that month",
                        note = "the result was pulled back to the last valid day",
                        weight = ResultRow.Weight.DETAIL
                    )
                }
                return rows
            }
    }
}
