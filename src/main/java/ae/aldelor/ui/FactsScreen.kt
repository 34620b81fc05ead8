/*
 * Draws the Day Facts screen and the week strip it uses to pick a nearby day. One remembered date
 * drives the facts list. A separate set of states drives the weekday finder: ordinal, weekday,
 * month and the typed year. Small remembered setter objects wrap these states for the pills, the
 * menu and the year field. The finder's result can be handed back to the main date state.
 * Everything shown is recomputed on each recomposition from these states and today.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarGrid
import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateMath
import ae.aldelor.core.DateOptions
import ae.aldelor.core.Hijri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.DayOfWeek
import java.time.LocalDate

/** The week around [date]; tapping a day selects it. */
@Composable
internal fun FactsWeekStrip(date: LocalDate, options: DateOptions, today: LocalDate, tint: Color, onSelect: (LocalDate) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        // The week comes from CalendarGrid.week for date, and the cell equal to date gets the
        // shaded background.
        CalendarGrid.week(date, options, today).days.forEach { day ->
            val on = day.date == date
            Column(
                Modifier
                    .weight(1f)
                    .heightIn(min = Metrics.touch)
                    .background(if (on) tint.copy(alpha = 0.2f) else Color.Transparent, RoundedCornerShape(8.dp))
                    .clickable { onSelect(day.date) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    CalendarKit.weekdayShort(day.date),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (day.isWeekend) tint else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    day.dayNumber.toString(),
                    color = if (day.isToday) tint else Color.Unspecified,
                    fontWeight = if (on) FontWeight.Bold else null,
                )
            }
        }
    }
}

/** More → Day Facts: everything about one date, the weekday finder and Hijri to Gregorian. */
@Composable
fun FactsScreen(settings: AppSettings) {
    val context = LocalContext.current
    val tint = Tints.facts
    val today = settings.today
    val options = settings.options()
    // Reading the state into date here makes the whole screen recompose when the date changes.
    val dateState = remember { mutableStateOf(today) }
    val date = dateState.value
    val setDate = remember { FactsDateSetter(dateState) }
    // The finder starts on the 1st Monday of today's month and year. Values 1 to 5 count from the
    // start of the month, and -1 stands for the last, as in the ordinals list.
    val ordinal = remember { mutableIntStateOf(1) }
    val finderWeekday = remember { mutableStateOf(DayOfWeek.MONDAY) }
    val finderMonth = remember { mutableIntStateOf(today.monthValue) }
    val finderYear = remember { mutableStateOf(today.year.toString()) }
    val monthMenuOpen = remember { mutableStateOf(false) }
    val (finderFlash, showFinderFlash) = rememberFlash()
    val setOrdinal = remember { FactsOrdinalSetter(ordinal) }
    val setWeekday = remember { FactsWeekdaySetter(finderWeekday) }
    val openMenu = remember { FactsMonthMenuOpener(monthMenuOpen) }
    val closeMenu = remember { FactsMonthMenuCloser(monthMenuOpen) }
    val filterYear = remember { FactsYearFilter(finderYear) }

    KhPage(Screen.FACTS.title, Screen.FACTS.subtitle, tint) {
        KhCard(title = "The date", tint = tint) {
            with(FactsDateColumn(today, tint, options, dateState)) { invoke() }
        }
        // The age shows for a date in the past, as a date of birth.
        val age = if (date < today) DateMath.age(date, today, options).rows else emptyList()
        // One list: facts first, then the age rows for a past date, then the Hijri rows.
        ResultList(DateMath.facts(date, options, today).rows + age + Hijri.rows(date), tint, "")

        KhCard(title = "Weekday finder", tint = tint) {
            val ordinals = listOf(1 to "1st", 2 to "2nd", 3 to "3rd", 4 to "4th", 5 to "5th", -1 to "Last")
            Pills(ordinals, ordinal.intValue, tint) { setOrdinal(it) }
            // The weekday pills run Sunday first.
            Pills(CalendarKit.weekdaysSundayFirst.map { it to CalendarKit.weekdayShort(it) }, finderWeekday.value, tint) { setWeekday(it) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.weight(1f)) {
                    OutlinedButton(onClick = { openMenu() }, modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch)) {
                        with(FactsMonthButtonLabel(finderMonth)) { invoke() }
                    }
                    DropdownMenu(expanded = monthMenuOpen.value, onDismissRequest = { closeMenu() }) {
                        with(FactsMonthMenu(finderMonth, monthMenuOpen)) { invoke() }
                    }
                }
                // The year stays typed text through FactsYearFilter, so it is parsed only where it
                // is used and may be blank in between.
                NumberField("Year", finderYear.value, { filterYear(it) }, Modifier.weight(1f))
            }
            // Finds the label for the current ordinal to word the hint, such as Last for -1.
            val ordinalName = ordinals.first { it.first == ordinal.intValue }.second
            // orEmpty gives an empty name when monthLong returns null.
            val monthName = CalendarKit.monthLong(finderMonth.intValue).orEmpty()
            // hit is null when the year text is not a whole number or nthWeekday returns null, for
            // example a 5th weekday in a month that has only four of it.
            val hit = finderYear.value.toIntOrNull()?.let { DateMath.nthWeekday(ordinal.intValue, finderWeekday.value, finderMonth.intValue, it) }
            if (hit != null) {
                Text(CalendarKit.longDate(hit), style = MaterialTheme.typography.titleMedium, color = tint)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Passes hit and the main date state to FactsHitSelect.
                    TextButton(onClick = { FactsHitSelect(hit, dateState)() }) { Text("Show this date", color = tint) }
                    TextButton(onClick = { FactsHitCopy(context, hit, showFinderFlash)() }) { Text("Copy the date", color = tint) }
                }
            } else {
                Hint("$monthName ${finderYear.value} has no $ordinalName ${CalendarKit.weekdayLong(finderWeekday.value)}")
            }
            // The next five dates of the chosen weekday, counted from today; the finder's month
            // and year play no part.
            val upcoming = DateMath.upcomingWeekdays(finderWeekday.value, today, 5)
            Text("The next five ${CalendarKit.weekdayLong(finderWeekday.value)}s", style = MaterialTheme.typography.labelMedium)
            upcoming.forEach { Text(CalendarKit.longDate(it), style = MaterialTheme.typography.bodyMedium) }
            // finderFlash is shared with the copy button above, so this button's content and the
            // line below react to either copy.
            OutlinedButton(onClick = CopyUpcomingAction(context, upcoming, showFinderFlash)) {
                with(CopyButtonContent(finderFlash)) { invoke() }
            }
            finderFlash?.let { Text(it, color = tint, style = MaterialTheme.typography.labelMedium) }
        }
        // The Hijri converter hands its Gregorian result to setDate, which wraps the main date
        // state.
        HijriToGregorian(today, tint) { setDate(it) }
    }
}
