package ae.aldelor.core

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import java.time.temporal.TemporalField
import java.time.temporal.WeekFields

// Position in a Sunday-first week, from 1 (Sunday) to 7 (Saturday).
internal val DayOfWeek.calendarIndex: Int
    get() = value % 7 + 1

/**
 * Pure calendar-table building functions.
 *
 * All functions accept an explicit [LocalDate] anchor (e.g. "today") and a
 * [DateOptions] bundle (weekend rule + holidays). This makes them
 * deterministic and unit-testable without depending on the wall clock.
 */
public object CalendarGrid {

    /** Maximum number of week rows in a month grid. */
    public const val weekRowsPerMonth: Int = 6

    /** ISO week start (Monday). */
    private val weekStart: DayOfWeek = WeekFields.ISO.firstDayOfWeek

    /**
     * The week-based field can put early-January days in week 52 or 53 of the previous year, and
     * late-December days in week 1 of the next year.
     */
    private val isoWeekField: TemporalField =
        WeekFields.ISO.weekOfWeekBasedYear()

    private fun isoWeek(date: LocalDate): Int = date.get(isoWeekField)

    /** The 7 weekday names (short or long), in the calendar's week-start order. */
    public fun weekdayHeadings(shortNames: Boolean = true): List<String> =
        (0..6).map {
            // DayOfWeek.plus wraps modulo 7, so starting from Monday this yields Monday through
            // Sunday.
            val w = weekStart.plus(it.toLong())
            if (shortNames) CalendarKit.weekdayShort(w)
            else            CalendarKit.weekdayLong(w)
        }

    /**
     * Resolve the per-day information for a single [DayCell].
     */
    private fun cell(
        date: LocalDate,
        inPeriod: Boolean,
        options: DateOptions,
        today: LocalDate,
    ): DayCell {
        val key = CalendarKit.dayKey(date)
        val weekend = options.weekendRule.isWeekend(date.dayOfWeek)
        // Holidays are matched by day key; if several share a key, only the first one's name is
        // used.
        val holiday = options.holidays.firstOrNull { it.key == key }
        return DayCell(
            key = key,
            date = date,
            dayNumber = date.dayOfMonth,
            monthNumber = date.monthValue,
            inPeriod = inPeriod,
            isToday = date == today,
            isWeekend = weekend,
            holidayName = holiday?.name,
        )
    }

    /** Get the first day of the week containing [containing]. */
    public fun startOfWeek(containing: LocalDate): LocalDate =
        containing.with(TemporalAdjusters.previousOrSame(weekStart))

    /** Single-week row, aligned to the calendar's week-start. */
    public fun week(containing: LocalDate, options: DateOptions, today: LocalDate = LocalDate.now()): WeekRow {
        val start = startOfWeek(containing)
        // A week view has no neighbouring period, so all seven days are marked in-period.
        val days = (0L..6L).map { i -> cell(start.plusDays(i), inPeriod = true, options = options, today = today) }
        // ISO weeks start on Monday, so the row start always carries the same week number as the
        // other six days.
        return WeekRow(isoWeek = isoWeek(start), days = days)
    }

    /**
     * A month grid of up to six rows × seven columns ordered week-start. Days
     * from a neighbouring month appear with `inPeriod = false` so callers can
     * mute them in the renderer.
     */
    public fun month(containing: LocalDate, options: DateOptions, today: LocalDate = LocalDate.now()): List<WeekRow> {
        val monthIndex = containing.monthValue
        val year = containing.year
        // If the first of the month cannot be built, the grid is empty.
        val first = CalendarKit.makeLocalDate(1, monthIndex, year) ?: return emptyList()
        val daysInMonth = CalendarKit.daysInMonth(monthIndex, year)
        val gridStart = startOfWeek(first)
        val rows = mutableListOf<WeekRow>()
        // For example, August 2021 starts on a Sunday and has 31 days, so its rows end on 1, 8,
        // 15, 22 and 29 August and then 5 September, giving six rows. February 2021 starts on a
        // Monday and has 28 days, so it stops after four rows.
        var cursor = gridStart
        // At most six rows; stop once the month's last day has been covered.
        while (rows.size < weekRowsPerMonth) {
            val days = (0L..6L).map { i ->
                val d = cursor.plusDays(i)
                // Days from the previous or next month stay in the grid but are flagged out of
                // period.
                val inPeriod = d.monthValue == monthIndex && d.year == year
                cell(d, inPeriod = inPeriod, options = options, today = today)
            }
            // The week label comes from the row's first day, so the row holding 1 January may read
            // W52 or W53.
            rows += WeekRow(isoWeek = isoWeek(cursor), days = days)
            cursor = cursor.plusDays(7)
            // Bail early if the last row already reached the month end.
            if (rows.last().days.last().date.monthValue != monthIndex ||
                rows.last().days.last().dayNumber >= daysInMonth
            ) break
        }
        return rows
    }

    /** Returns the per-month summary, or null if the pair is invalid. */
    public fun summary(month: Int, year: Int, options: DateOptions): MonthSummary? {
        val firstDay = CalendarKit.makeLocalDate(1, month, year) ?: return null
        val totalDays = CalendarKit.daysInMonth(month, year)
        val lastDay = CalendarKit.makeLocalDate(totalDays, month, year) ?: return null
        val weekendDays = DateMath.countWeekendDays(firstDay, totalDays.toLong(), options.weekendRule).toInt()
        val holidaysInMonth = DateMath.holidaysInRange(firstDay, totalDays.toLong(), options)
        // Holidays are subtracted as counted by holidaysInRange. For example, 30 days with 8
        // weekend days and 1 holiday gives 21 workdays.
        val workdays = totalDays - weekendDays - holidaysInMonth.size
        return MonthSummary(
            month = month,
            year = year,
            name = CalendarKit.monthLong(month) ?: "",
            totalDays = totalDays,
            workdays = workdays,
            weekendDays = weekendDays,
            holidays = holidaysInMonth.size,
            firstWeekday = CalendarKit.weekdayShort(firstDay),
            lastWeekday = CalendarKit.weekdayShort(lastDay),
        )
    }

    /** Convenience: get all twelve monthly summaries for a year. */
    public fun year(year: Int, options: DateOptions): List<MonthSummary> =
        (1..12).mapNotNull { summary(it, year, options) }

    /** Header title appropriate to the active scope and anchor. */
    public fun title(scope: CalendarScope, anchor: LocalDate, options: DateOptions): String = when (scope) {
        CalendarScope.DAY   -> CalendarKit.longDate(anchor)
        CalendarScope.WEEK  -> {
            val data = week(anchor, options)
            val first = data.days.first().date
            val last  = data.days.last().date
            "Week ${data.isoWeek} · ${CalendarKit.fullDate(first)} – ${CalendarKit.fullDate(last)}"
        }
        CalendarScope.MONTH -> "${CalendarKit.monthLong(anchor.month)} ${anchor.year}"
        CalendarScope.YEAR  -> anchor.year.toString()
    }

    /** Move the anchor by ±delta units of [scope]. */
    public fun shift(anchor: LocalDate, scope: CalendarScope, by: Int, @Suppress("UNUSED_PARAMETER") options: DateOptions): LocalDate =
        when (scope) {
            // plusMonths and plusYears clamp to the last valid day. 31 January plus one month
            // gives 28 or 29 February, and repeated shifts keep the smaller day.
            CalendarScope.DAY   -> anchor.plusDays(by.toLong())
            CalendarScope.WEEK  -> anchor.plusWeeks(by.toLong())
            CalendarScope.MONTH -> anchor.plusMonths(by.toLong())
            CalendarScope.YEAR  -> anchor.plusYears(by.toLong())
        }

    /**
     * The month grid padded with nulls to exactly six rows.
     */
    public fun paddedMonth(containing: LocalDate, options: DateOptions, today: LocalDate = LocalDate.now()): List<WeekRow?> {
        val rows = month(containing, options, today)
        // Shorter months get null rows at the end, so the list always has exactly six entries.
        return List(weekRowsPerMonth) { rows.getOrNull(it) }
    }

    /** Style for a single day cell, combining context and modifiers. */
    private fun style(day: DayCell): TableCell.Style = when {
        // The order sets precedence: out-of-period beats today, today beats holiday, and holiday
        // beats weekend. A holiday in a neighbouring month therefore shows as muted.
        !day.inPeriod    -> TableCell.Style.MUTED
        day.isToday      -> TableCell.Style.TODAY
        day.holidayName != null -> TableCell.Style.HOLIDAY
        day.isWeekend    -> TableCell.Style.WEEKEND
        else             -> TableCell.Style.NORMAL
    }

    // -------------------------------------------------------------------------
    // shared table builders
    //
    // Each scope returns a `DataTable` of `TableCell`s for a renderer to draw.

    /** Build the table for a calendar scope. */
    public fun table(
        scope: CalendarScope,
        anchor: LocalDate,
        options: DateOptions,
        today: LocalDate = LocalDate.now(),
        marked: Set<String> = emptySet(),
        note: String = "",
    ): DataTable {
        val title = title(scope, anchor, options)
        return when (scope) {
            CalendarScope.DAY -> {
                val rows = DateMath.facts(anchor, options, today).rows.map { row ->
                    listOf(
                        TableCell(row.label, style = TableCell.Style.HEADER),
                        TableCell(row.value),
                    )
                }.toMutableList()
                // The holiday row goes after the first three fact rows, or at the end if there are
                // fewer.
                val holiday = options.holidays.firstOrNull { it.key == CalendarKit.dayKey(anchor) }
                if (holiday != null) {
                    rows.add(
                        minOf(3, rows.size),
                        listOf(
                            TableCell("Holiday", style = TableCell.Style.HEADER),
                            TableCell(holiday.name, style = TableCell.Style.HOLIDAY),
                        ),
                    )
                }
                DataTable(
                    title = title,
                    headerCells = listOf(
                        TableCell("Detail", style = TableCell.Style.HEADER),
                        TableCell("Value",  style = TableCell.Style.HEADER),
                    ),
                    bodyRows = rows,
                )
            }
            CalendarScope.WEEK -> {
                val data = week(anchor, options, today)
                val rows = data.days.map { d ->
                    val typeLabel = when {
                        d.isWorkday -> "Working"
                        // Weekend is tested before the holiday fallback, so a non-working day that
                        // is both weekend and holiday is labelled Weekend.
                        d.isWeekend -> "Weekend"
                        else        -> "Holiday"
                    }
                    val s = style(d)
                    listOf(
                        TableCell(CalendarKit.weekdayLong(d.date), style = s),
                        TableCell(CalendarKit.fullDate(d.date),    style = s),
                        TableCell(typeLabel,                       style = s),
                        TableCell(d.holidayName.orEmpty(),         style = s),
                    )
                }
                DataTable(
                    title = title,
                    headerCells = listOf("Weekday", "Date", "Type", "Holiday").map {
                        TableCell(it, style = TableCell.Style.HEADER)
                    },
                    bodyRows = rows,
                )
            }
            CalendarScope.MONTH -> {
                val rows = buildList {
                    month(anchor, options, today).forEach { week ->
                        add(
                            listOf(TableCell("W${week.isoWeek}", style = TableCell.Style.HEADER)) +
                                week.days.map { d ->
                                    val isMark = d.key in marked && !d.isToday
                                    TableCell(
                                        text = d.dayNumber.toString(),
                                        plain = if (d.inPeriod) d.dayNumber.toString() else "(${d.dayNumber})",
                                        style = if (isMark) TableCell.Style.TODAY else style(d),
                                    )
                                },
                        )
                    }
                }.toMutableList()
                // Optional note footer row spanning every column.
                val cols = weekdayHeadings().size + 1
                // A blank note adds no footer.
                val footer = note.trim()
                if (footer.isNotEmpty()) {
                    rows += listOf(
                        TableCell(
                            text = footer,
                            style = TableCell.Style.TOTAL,
                            span = cols,
                        ),
                    )
                }
                DataTable(
                    title = title,
                    headerCells = (listOf("Week") + weekdayHeadings()).map {
                        TableCell(it, style = TableCell.Style.HEADER)
                    },
                    bodyRows = rows,
                )
            }
            CalendarScope.YEAR -> yearTable(anchor.year, title, options, today)
        }
    }

    /**
     * Flat table covering every month in the given year. Renders the year
     * as 4 banners × 3 months, each month title spanning its weekday
     * columns, so the user sees the whole calendar in one glance.
     */
    public fun yearTable(
        year: Int,
        caption: String? = null,
        options: DateOptions,
        today: LocalDate = LocalDate.now(),
    ): DataTable {
        val weekHeaders = weekdayHeadings()
        val rows = mutableListOf<List<TableCell>>()
        for (banner in 0 until 4) {
            // Banner b covers months 3b+1 to 3b+3, so banner 0 is January to March and banner 3 is
            // October to December.
            val range = (0 until 3).map { banner * 3 + it + 1 }
            // Banner row: one title cell per month, spanning its day columns.
            rows += range.map { m ->
                TableCell(
                    text = CalendarKit.monthLong(m) ?: "",
                    style = TableCell.Style.TITLE,
                    span = weekHeaders.size,
                )
            }
            // Weekday header row for the three months side by side.
            rows += range.flatMap { _ -> weekHeaders.map { TableCell(it, style = TableCell.Style.HEADER) } }
            // Pad each month to 6 rows; combine the three months side by
            // side so row N of banner B contains month B1.row[N],
            // month B2.row[N], month B3.row[N].
            val padded = range.map { m ->
                val first = CalendarKit.makeLocalDate(1, m, year)
                // A month that cannot be built still takes six blank rows, so the other two months
                // stay aligned.
                if (first == null) List<WeekRow?>(weekRowsPerMonth) { null }
                else paddedMonth(first, options, today)
            }
            // Each combined row holds 3 × 7 = 21 cells. The banner row above it holds 3 cells,
            // each spanning 7.
            for (i in 0 until weekRowsPerMonth) {
                val cells = mutableListOf<TableCell>()
                padded.forEach { month ->
                    val row = month[i]
                    if (row == null) {
                        repeat(weekHeaders.size) {
                            cells += TableCell("")
                        }
                    } else {
                        // Days from neighbouring months are blanked, so each month block shows
                        // only its own dates.
                        row.days.forEach { d ->
                            cells += if (d.inPeriod) TableCell(d.dayNumber.toString(), style = style(d))
                                     else TableCell("")
                        }
                    }
                }
                rows += cells
            }
        }
        // There are no headers, because the column headings repeat inside each banner. The caption
        // falls back to the bare year.
        return DataTable(
            title = caption ?: year.toString(),
            headerCells = emptyList(),
            bodyRows = rows,
        )
    }

    /** A summary table covering the year, one row per month. */
    public fun yearSummaryTable(year: Int, options: DateOptions): DataTable {
        val summaries = this.year(year, options)
        val rows = summaries.map { s ->
            listOf(
                TableCell(s.name),
                TableCell(s.totalDays.toString()),
                TableCell(s.workdays.toString()),
                TableCell(s.weekendDays.toString()),
                TableCell(s.holidays.toString()),
                TableCell(s.firstWeekday),
                TableCell(s.lastWeekday),
            )
        }.toMutableList()
        // Totals only cover the months that yielded a summary.
        val total = summaries.sumOf { it.totalDays }
        val workdays = summaries.sumOf { it.workdays }
        val weekend  = summaries.sumOf { it.weekendDays }
        val holidays = summaries.sumOf { it.holidays }
        // The two empty cells keep the total row at the same seven columns as the month rows.
        rows += listOf(
            TableCell("Total", style = TableCell.Style.TOTAL),
            TableCell(total.toString(), style = TableCell.Style.TOTAL),
            TableCell(workdays.toString(), style = TableCell.Style.TOTAL),
            TableCell(weekend.toString(), style = TableCell.Style.TOTAL),
            TableCell(holidays.toString(), style = TableCell.Style.TOTAL),
            TableCell("", style = TableCell.Style.TOTAL),
            TableCell("", style = TableCell.Style.TOTAL),
        )
        return DataTable(
            title = "$year — month by month",
            headerCells = listOf("Month", "Days", "Workdays", "Weekend", "Holidays", "Starts", "Ends")
                .map { TableCell(it, style = TableCell.Style.HEADER) },
            bodyRows = rows,
        )
    }
}
