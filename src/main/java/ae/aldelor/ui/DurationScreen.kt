/*
 * Reads a date from three typed fields and hands it on only once they form a real date; the Days
 * Between screen is drawn from two such fields. Each field keeps its own text, rebuilt from the
 * date whenever a new date is passed in. Edits go through push, so half-typed text never replaces
 * the last good date. The screen keeps start, end and two toggles, builds date options from them,
 * and lists the rows of DateMath.duration for the range.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateMath
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** Hands on the date typed as [day], [month] and [year] when it is a real date other than [date]. */
internal fun push(date: LocalDate, onChange: (LocalDate) -> Unit, day: String, month: String, year: String) {
    // A year is taken once all four digits are typed, so typing "2026" does not pass through year 2.
    if (year.length != 4) return
    // Returns without calling onChange when the day or month is not a number, or when
    // makeLocalDate gives null for the three numbers.
    val typed = CalendarKit.makeLocalDate(day.toIntOrNull() ?: return, month.toIntOrNull() ?: return, year.toInt()) ?: return
    // Text that still names the current date, such as 05 for 5, does not call onChange.
    if (typed != date) onChange(typed)
}

/** A date typed as day, month and year, with a Today button; an impossible date keeps [date] and says so. */
@Composable
internal fun DurationDateField(label: String, date: LocalDate, today: LocalDate, tint: Color, onChange: (LocalDate) -> Unit) {
    // The three texts are keyed on date, so when a new date comes in they are rebuilt from it and
    // drop the old typing.
    val dayState = remember(date) { mutableStateOf(date.dayOfMonth.toString()) }
    val monthState = remember(date) { mutableStateOf(date.monthValue.toString()) }
    val yearState = remember(date) { mutableStateOf(date.year.toString()) }
    Text(label, style = MaterialTheme.typography.labelMedium, color = tint)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each handler gets its own field's state first and the other two after it, so one edit
        // can push the full three-part date.
        NumberField("Day", dayState.value, DurationDateFieldDayChange(dayState, monthState, yearState, date, onChange), Modifier.weight(1f))
        NumberField("Month", monthState.value, DurationDateFieldMonthChange(monthState, dayState, yearState, date, onChange), Modifier.weight(1f))
        NumberField("Year", yearState.value, DurationDateFieldYearChange(yearState, dayState, monthState, date, onChange), Modifier.weight(1.4f))
        TextButton(onClick = DurationDateFieldTodayClick(onChange, today)) { Text("Today", color = tint) }
    }
    // Blank or non-numeric parts count as 0 here. Whenever the parts do not give date, the hint
    // shows the typed text and names the date still in use.
    val typed = CalendarKit.makeLocalDate(dayState.value.toIntOrNull() ?: 0, monthState.value.toIntOrNull() ?: 0, yearState.value.toIntOrNull() ?: 0)
    Hint(
        if (typed == date) CalendarKit.longDate(date)
        else "${dayState.value}/${monthState.value}/${yearState.value} is not a date yet — still using ${CalendarKit.longDate(date)}"
    )
}

/** More → Days Between: the days, workdays and calendar breakdown between two dates. */
@Composable
fun DurationScreen(settings: AppSettings) {
    val tint = Tints.duration
    val today = settings.today
    val start = remember { mutableStateOf(today) }
    // The range starts on today and ends 30 days later; the end date is left out and holidays are
    // excluded.
    val end = remember { mutableStateOf(today.plusDays(30)) }
    val includeEndDate = remember { mutableStateOf(false) }
    val excludeHolidays = remember { mutableStateOf(true) }
    val spans = listOf(7 to "7 days", 30 to "30 days", 90 to "90 days", 365 to "365 days")
    // A span is highlighted only while the start is today: activeSpan is then the day count from
    // today to end, and otherwise -1, which matches no span.
    val activeSpan = if (start.value == today) CalendarKit.dayCount(today, end.value).toInt() else -1
    KhPage(Screen.DURATION.title, Screen.DURATION.subtitle, tint) {
        KhCard(title = "Dates", tint = tint) {
            // remember keeps one change handler per field for the screen's life.
            DurationDateField("Start date", start.value, today, tint, remember { DurationScreenStartChange(start) })
            DurationDateField("End date", end.value, today, tint, remember { DurationScreenEndChange(end) })
            DurationScreenColumnContent(tint, settings, spans, activeSpan, includeEndDate, excludeHolidays, today, start, end)
        }
        // The options are rebuilt from the two toggles on each recomposition, so flipping a toggle
        // updates the rows.
        val options = settings.options(includeEndDate.value, excludeHolidays.value)
        ResultList(DateMath.duration(start.value, end.value, options).rows, tint, "")
    }
}
