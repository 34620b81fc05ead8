/*
 * Exercises the date layer. It covers CalendarKit's day keys, leap years, month lengths, weekday
 * numbers and names in either language, and DateMath's durations, workday steps, shifts, facts and
 * ages. It also covers CalendarGrid's month rows, summaries and tables. Most cases run under a
 * DateOptions fixed to UTC, so results don't depend on the machine's zone. The Arabic-names switch
 * is shared state, so the test sets English back in a finally block.
 */
package ae.aldelor.core

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Dates: CalendarKit's keys, names and counts, and the DateMath/CalendarGrid rules built on them. */
class DatesTest {

    /**
     * Copies add holidays or includeEndDate per case. The counts below show the default weekend as
     * Saturday and Sunday.
     */
    private val utc = DateOptions(zone = ZoneOffset.UTC)
    private fun day(s: String) = LocalDate.parse(s)

    @Test
    fun dayKeysRoundTripAndRejectImpossibleDates() {
        assertEquals("2024-01-05", CalendarKit.dayKey(day("2024-01-05")))
        assertEquals(day("2024-02-29"), CalendarKit.dateFromDayKey(CalendarKit.dayKey(day("2024-02-29"))))
        // Keys parse strictly, so 30 February gives null instead of rolling over. makeLocalDate
        // takes day, month and year in that order.
        assertNull(CalendarKit.dateFromDayKey("2023-02-30"))
        assertNull(CalendarKit.dateFromDayKey("soon"))
        assertNull(CalendarKit.makeLocalDate(31, 4, 2024))
        assertEquals(Holiday(day("2024-12-02"), "National Day"), Holiday("2024-12-02", "National Day"))
    }

    @Test
    fun calendarCountsAndWeekdayNumbers() {
        assertTrue(CalendarKit.isLeapYear(2000)); assertTrue(CalendarKit.isLeapYear(2024))
        assertFalse(CalendarKit.isLeapYear(1900)); assertFalse(CalendarKit.isLeapYear(2023))
        assertEquals(29, CalendarKit.daysInMonth(2, 2024))
        assertEquals(28, CalendarKit.daysInMonth(2, 2100))
        assertEquals(30, CalendarKit.daysInMonth(11, 2024))
        // End minus start, so the count is negative when the end comes first.
        assertEquals(-9L, CalendarKit.dayCount(day("2024-03-10"), day("2024-03-01")))
        // Sunday is 1 through Saturday 7; dayOfWeek maps back and gives null outside that range.
        assertEquals(1, CalendarKit.calendarNumber(DayOfWeek.SUNDAY))
        assertEquals(7, CalendarKit.calendarNumber(DayOfWeek.SATURDAY))
        assertEquals(DayOfWeek.FRIDAY, CalendarKit.dayOfWeek(6))
        assertNull(CalendarKit.dayOfWeek(8))
        assertEquals(WeekendRule.FRI_SAT, WeekendRule.fromDayNumbers(WeekendRule.FRI_SAT.dayNumbers))
    }

    @Test
    fun namesFollowTheLanguage() {
        assertEquals("Monday, 5 January 2026", CalendarKit.longDate(day("2026-01-05")))
        assertEquals("05/01/2026", CalendarKit.fullDate(day("2026-01-05")))
        assertNull(CalendarKit.monthLong(13))
        assertEquals("Fri + Sat", WeekendRule.FRI_SAT.summary)
        assertEquals("09:05:07", CalendarKit.clock(LocalDateTime.of(2024, 1, 1, 9, 5, 7), withSeconds = true))
        assertEquals("12:30 AM", CalendarKit.clock12(LocalDateTime.of(2024, 1, 1, 0, 30)))
        assertEquals("1:05 PM", CalendarKit.clock12(LocalDateTime.of(2024, 1, 1, 13, 5)))
        // This flag is read by summary and monthLong, and it must be reset even when an assertion
        // fails.
        CalendarKit.setArabicNames(true)
        try {
            assertEquals("الجمعة والسبت", WeekendRule.FRI_SAT.summary)
            assertEquals("ديسمبر", CalendarKit.monthLong(12))
        } finally {
            CalendarKit.setArabicNames(false)
        }
        assertEquals("December", CalendarKit.monthLong(12))
    }

    @Test
    fun durationCountsWorkdaysWithoutCountingWeekendHolidaysTwice() {
        val holidays = listOf(Holiday("2024-01-10", "Wednesday off"), Holiday("2024-01-06", "On a Saturday"))
        // 1 Jan 2024 is a Monday: 30 days hold 8 weekend days; the Saturday holiday is not taken again.
        val d = DateMath.duration(day("2024-01-31"), day("2024-01-01"), utc.copy(holidays = holidays))
        // Start after end sets reversed, but the counts stay positive. Workdays are 30 − 8 weekend
        // days − 1 weekday holiday = 21.
        assertTrue(d.reversed)
        assertEquals(30L, d.totalDays)
        assertEquals(8L, d.weekendDays)
        assertEquals(21L, d.workdays)
        assertEquals(listOf("2024-01-10"), d.excludedHolidays.map { it.key })
        // Including the end date turns 30 days into 31.
        assertEquals(31L, DateMath.duration(day("2024-01-01"), day("2024-01-31"), utc.copy(includeEndDate = true)).totalDays)
        // The phrase counts calendar months plus leftover days, not the 30 total days.
        assertEquals("1 month, 1 day", DateMath.duration(day("2024-01-31"), day("2024-03-01"), utc).calendarPhrase)
    }

    @Test
    fun workdaysAndShiftsSkipOffDaysAndClampMonthEnds() {
        val holiday = utc.copy(holidays = listOf(Holiday("2024-01-08", "Monday off")))
        // Friday plus one workday skips the weekend to Monday 8. With that Monday a holiday, the
        // result is Tuesday 9, and one step back from Tuesday skips both to Friday 5.
        assertEquals(day("2024-01-08"), DateMath.addWorkdays(day("2024-01-05"), 1, utc))
        assertEquals(day("2024-01-09"), DateMath.addWorkdays(day("2024-01-05"), 1, holiday))
        assertEquals(day("2024-01-05"), DateMath.addWorkdays(day("2024-01-09"), -1, holiday))
        assertFalse(DateMath.isWorkday(day("2024-01-08"), holiday))

        val s = DateMath.shift(
            LocalDateTime.of(2023, 1, 31, 0, 0),
            listOf(DateMath.Term(DateMath.Unit.MONTHS, 1)), subtracting = false, options = utc,
        )
        // February 2023 has no 31st, so the result clamps to the 28th. clampedFromDay keeps the
        // day asked for, and daysMoved keeps the 28 days actually passed.
        assertEquals(LocalDateTime.of(2023, 2, 28, 0, 0), s.result)
        assertEquals(31, s.clampedFromDay)
        assertEquals(28L, s.daysMoved)
        assertEquals("1 month", s.rows.first { it.label == "Added" }.value)
        val back = DateMath.shift(
            LocalDateTime.of(2024, 3, 1, 10, 0),
            listOf(DateMath.Term(DateMath.Unit.DAYS, 1), DateMath.Term(DateMath.Unit.HOURS, 12)), subtracting = true, options = utc,
        )
        // 1 March 10:00 minus a day is 29 February 10:00 in this leap year, and minus 12 hours
        // more is 28 February 22:00.
        assertEquals(LocalDateTime.of(2024, 2, 28, 22, 0), back.result)
    }

    @Test
    fun factsAgeAndNthWeekday() {
        // today is fixed so daysFromToday is stable. 1 January 2021 falls in ISO week 53 of
        // week-year 2020.
        val facts = DateMath.facts(day("2021-01-01"), utc, today = day("2020-12-31"))
        assertEquals(53, facts.isoWeek)
        assertEquals(2020, facts.isoWeekYear)
        assertEquals(1L, facts.daysFromToday)
        assertEquals(2459216L, facts.julianDay)
        // A 29 February birthday isn't reached on 28 February of a common year, so the age stays
        // 22 and the next birthday is 1 March.
        val age = DateMath.age(day("2000-02-29"), day("2023-02-28"), utc)
        assertEquals(22, age.years)
        assertEquals(day("2023-03-01"), age.nextBirthday)
        assertEquals(23, age.turningAge)
        // −1 asks for the last Monday of May 2024. February 2024 has only four Mondays, so a fifth
        // gives null.
        assertEquals(day("2024-05-27"), DateMath.nthWeekday(-1, DayOfWeek.MONDAY, 5, 2024))
        assertNull(DateMath.nthWeekday(5, DayOfWeek.MONDAY, 2, 2024))
    }

    @Test
    fun calendarGridMonthsSummariesAndTables() {
        // With weeks starting Monday, August 2021 spreads over six rows, while February 2021
        // begins on a Monday and fills exactly four.
        assertEquals(6, CalendarGrid.month(day("2021-08-15"), utc, today = day("2021-08-15")).size)
        assertEquals(4, CalendarGrid.month(day("2021-02-10"), utc, today = day("2021-02-10")).size)
        // 29 days − 8 weekend days − 1 Wednesday holiday = 20 workdays.
        val feb = CalendarGrid.summary(2, 2024, utc.copy(holidays = listOf(Holiday("2024-02-14", "Mid-week"))))!!
        assertEquals(29, feb.totalDays)
        assertEquals(8, feb.weekendDays)
        assertEquals(20, feb.workdays)
        assertEquals("Thu", feb.firstWeekday)
        assertNull(CalendarGrid.summary(13, 2024, utc))

        // The note is trimmed and goes in its own last row, padded with seven empty cells to eight
        // columns.
        val table = CalendarGrid.table(CalendarScope.MONTH, day("2024-02-10"), utc, today = day("2024-02-10"), note = " pay rent ")
        assertEquals(8, table.columnCount)
        assertEquals(listOf("pay rent") + List(7) { "" }, table.rows.last())
        assertEquals("February 2024", table.title)
        // A one-month step clamps 31 January to the last day of February.
        assertEquals(day("2024-02-29"), CalendarGrid.shift(day("2024-01-31"), CalendarScope.MONTH, 1, utc))
        // Four blocks of 1 + 1 + 6 body rows, 32 in all.
        assertEquals(4 * (1 + 1 + 6), CalendarGrid.yearTable(2024, options = utc, today = day("2024-01-01")).bodyRows.size)
    }
}
