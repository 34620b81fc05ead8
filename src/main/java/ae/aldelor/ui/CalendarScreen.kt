/*
 * Draws the calendar screen and holds the small state functions that its buttons and day cells
 * call. Four states work together: scope picks the view, anchor is the date the view is built
 * around, selected is the day the panel describes, and marked is the set of days picked for
 * copying. tap, toggle, goTo and openAt change these states in a fixed order.
 * calendarScreenSetScope also writes the scope to the store under CALENDAR_SCOPE_KEY, so the next
 * visit reopens the same view. Notes live in the events map keyed by CalendarKit.dayKey, and
 * eventText holds the note of the one day picked.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarGrid
import ae.aldelor.core.CalendarKit
import ae.aldelor.core.CalendarScope
import ae.aldelor.core.DateMath
import ae.aldelor.core.DayCell
import ae.aldelor.core.Store
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** The setting that keeps the calendar's scope (day, week, month or year). */
internal const val CALENDAR_SCOPE_KEY = "calendar_scope"

/** Selects [date] alone and loads its note into the field. */
internal fun tap(
    marked: MutableState<Set<LocalDate>>,
    selected: MutableState<LocalDate>,
    events: MutableState<Map<String, String>>,
    eventText: MutableState<String>,
    date: LocalDate,
) {
    selected.value = date
    // Replacing the whole set drops any days held earlier, so a tap always ends a multi-day pick.
    marked.value = setOf(date)
    // orEmpty turns a day with no note into an empty field rather than null.
    eventText.value = events.value[CalendarKit.dayKey(date)].orEmpty()
}

/** Adds [date] to the days picked, or takes it out; taking out the last one picks it alone again. */
internal fun toggle(
    marked: MutableState<Set<LocalDate>>,
    selected: MutableState<LocalDate>,
    events: MutableState<Map<String, String>>,
    eventText: MutableState<String>,
    date: LocalDate,
) {
    // Example: with {3, 5} marked, holding 5 gives {3} and holding 7 gives {3, 5, 7}.
    val next = if (date in marked.value) marked.value - date else marked.value + date
    // Taking out the only day picked would leave nothing, so this falls back to tap. The day stays
    // picked alone and its note is loaded.
    if (next.isEmpty()) return tap(marked, selected, events, eventText, date)
    marked.value = next
    // When the held day was removed, selection moves to the latest day still picked: {3, 5, 7}
    // minus 7 selects 5.
    selected.value = if (date in next) date else next.max()
    // The note field is reloaded only when exactly one day is left; with several days picked it
    // keeps its current text.
    if (next.size == 1) eventText.value = events.value[CalendarKit.dayKey(next.first())].orEmpty()
}

/** Shows [to] around the selected day and keeps the scope in the settings. */
internal fun calendarScreenSetScope(
    store: Store,
    scope: MutableState<CalendarScope>,
    anchor: MutableState<LocalDate>,
    selected: MutableState<LocalDate>,
    to: CalendarScope,
) {
    // The view is re-centred on the selected day rather than kept on the old anchor, so switching
    // from month to week shows the week of the day picked.
    scope.value = to
    anchor.value = selected.value
    // The scope's key is stored so that CalendarScreen can match it against the entries on its
    // next start.
    store.setSetting(CALENDAR_SCOPE_KEY, to.key)
}

/** Selects [date] and shows it in [to]. */
internal fun openAt(
    store: Store,
    anchor: MutableState<LocalDate>,
    selected: MutableState<LocalDate>,
    scope: MutableState<CalendarScope>,
    date: LocalDate,
    to: CalendarScope,
) {
    // selected must be set first, because calendarScreenSetScope copies selected into anchor; this
    // order is what makes the new view open on date.
    selected.value = date
    calendarScreenSetScope(store, scope, anchor, selected, to)
}

/** Moves the view to [target] and selects that day alone. */
internal fun goTo(
    anchor: MutableState<LocalDate>,
    @Suppress("UNUSED_PARAMETER") scope: MutableState<CalendarScope>,
    selected: MutableState<LocalDate>,
    marked: MutableState<Set<LocalDate>>,
    events: MutableState<Map<String, String>>,
    eventText: MutableState<String>,
    target: LocalDate,
) {
    // The anchor moves to target, then tap selects and marks that same day and loads its note, so
    // the view and the panel agree.
    anchor.value = target
    tap(marked, selected, events, eventText, target)
}

/** The calendar: a day, week, month or year view, the day panel with its note, and copying. */
@Composable
fun CalendarScreen(store: Store, settings: AppSettings) {
    val context = LocalContext.current
    val tint = Tints.calendar
    val today = settings.today
    val options = settings.options()
    val (flash, showFlash) = rememberFlash()
    val scope = remember {
        // If no setting is stored, or the stored key matches no scope, the month view opens.
        mutableStateOf(CalendarScope.entries.firstOrNull { it.key == store.setting(CALENDAR_SCOPE_KEY) } ?: CalendarScope.MONTH)
    }
    // Anchor, selected day and the single marked day all start on today.
    val anchor = remember { mutableStateOf(today) }
    val selected = remember { mutableStateOf(today) }
    val marked = remember { mutableStateOf(setOf(today)) }
    // The notes are read from the store only on first composition, since remember keeps the first
    // map.
    val events = remember { mutableStateOf(store.events()) }
    val eventText = remember { mutableStateOf(events.value[CalendarKit.dayKey(today)].orEmpty()) }
    // This is recomputed from marked on each recomposition, so the copy buttons get the keys of
    // the days picked at that moment.
    val markedKeys = marked.value.map { CalendarKit.dayKey(it) }.toSet()
    // Moves that only set the selected day (today, opening a month or a day) pick it alone.
    LaunchedEffect(selected.value) {
        // Reruns whenever selected changes. If at most one day is marked and it is not the
        // selected day, tap picks the selected day alone. A multi-day pick is left as it is.
        // Example: marked {12} and selected becomes 20, so marked becomes {20} and the 20th's note
        // loads.
        if (marked.value.size <= 1 && marked.value != setOf(selected.value)) tap(marked, selected, events, eventText, selected.value)
    }
    // Matched by day key against the settings' holiday list. It is null when the selected day is
    // not a holiday, which hides the holiday title in the day view and is passed to the panel that
    // way.
    val holiday = settings.holidays.firstOrNull { it.key == CalendarKit.dayKey(selected.value) }

    KhPage(Screen.CALENDAR.title, Screen.CALENDAR.subtitle, tint) {
        // remember keeps one CalendarScopeChange for the screen's life; it holds the state objects
        // themselves, so it reads their current values on each pick.
        Pills(CalendarScope.entries.map { it to it.title }, scope.value, tint, remember { CalendarScopeChange(store, scope, anchor, selected) })
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Keyed on options, so the previous and next actions are rebuilt with the current date
            // options whenever those change.
            TextButton(
                onClick = remember(options) { GoToPreviousAction(options, anchor, scope, selected, marked, events, eventText) },
            ) { PreviousMonthIcon(scope)(this) }
            Text(
                CalendarGrid.title(scope.value, anchor.value, options),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
            )
            TextButton(
                onClick = remember(options) { GoToNextAction(options, anchor, scope, selected, marked, events, eventText) },
            ) { NextMonthIcon(scope)(this) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = ResetToTodayAction(today, anchor, selected)) { Text("Today", color = tint) }
            // The day view already shows a single day, so the button that opens the day is hidden
            // there.
            if (scope.value != CalendarScope.DAY) {
                TextButton(onClick = SelectDayAction(selected, store, anchor, scope)) { Text("Open the day", color = tint) }
            }
        }
        // The month handlers are remembered outside the when, so they stay across scope switches.
        // The week handlers are remembered inside the WEEK branch, so they are dropped when that
        // branch leaves composition.
        val monthTap = remember { MonthTapHandler(marked, selected, events, eventText) }
        val monthHold = remember { MonthToggleHandler(marked, selected, events, eventText) }
        when (scope.value) {
            CalendarScope.DAY -> KhCard {
                Column(Modifier.fillMaxWidth().clickable(onClick = PickDayAction(selected, marked, events, eventText))) {
                    Text(CalendarKit.weekdayLong(selected.value), style = MaterialTheme.typography.titleLarge, color = tint)
                    Text(selected.value.dayOfMonth.toString(), style = MaterialTheme.typography.displayMedium)
                    Text("${CalendarKit.monthLong(selected.value.monthValue)} ${selected.value.year}")
                }
                holiday?.let { HolidayTitle(it, tint)(this) }
            }
            CalendarScope.WEEK -> {
                // Built from anchor, with today passed in so the matching cell can be flagged as
                // today.
                val week = CalendarGrid.week(anchor.value, options, today)
                val weekTap = remember { WeekTapHandler(marked, selected, events, eventText) }
                val weekHold = remember { WeekToggleHandler(marked, selected, events, eventText) }
                Text("Week ${week.isoWeek}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Row(Modifier.fillMaxWidth()) {
                    // Each cell gets a short weekday label, a shade when its date is marked, and a
                    // dot when its day key has a note.
                    week.days.forEach { day ->
                        DayBox(day, CalendarKit.weekdayShort(day.date), day.date in marked.value, day.key in events.value, tint, WeekTapAction(weekTap, day), WeekHoldAction(weekHold, day))
                    }
                }
            }
            CalendarScope.MONTH -> Column {
                Row(Modifier.fillMaxWidth()) {
                    CalendarGrid.weekdayHeadings().forEach {
                        Text(it, Modifier.weight(1f), style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
                    }
                }
                // Each row is one week; cells outside the shown period arrive with inPeriod false,
                // and DayBox fades them.
                CalendarGrid.month(anchor.value, options, today).forEach { row ->
                    Row(Modifier.fillMaxWidth()) {
                        row.days.forEach { day ->
                            DayBox(day, null, day.date in marked.value, day.key in events.value, tint, MonthTapAction(monthTap, day), MonthHoldAction(monthHold, day))
                        }
                    }
                }
            }
            CalendarScope.YEAR -> {
                // Tapping a month row passes its summary to OpenMonthAt. The counts of workdays,
                // weekend days and holidays come from CalendarGrid.year with the current options.
                val openMonth = remember { OpenMonthAt(store, anchor, selected, scope) }
                CalendarGrid.year(anchor.value.year, options).forEach { summary ->
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = Metrics.touch).clickable(onClick = OpenMonthAction(summary, openMonth)),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(summary.name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, color = tint)
                        Text(
                            "${summary.workdays} workdays · ${summary.weekendDays} weekend · ${summary.holidays} holidays",
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The table and text copies take the marked keys along with scope and anchor; the year
            // copy takes only the anchor, and the date copy only the selected day.
            OutlinedButton(onClick = CopyTableAction(context, options, today, markedKeys, showFlash, scope, anchor, marked)) { Text("Copy table") }
            OutlinedButton(onClick = CopyTextAction(context, options, today, markedKeys, showFlash, scope, anchor)) { Text("Copy as text") }
            OutlinedButton(onClick = CopyYearAction(context, options, showFlash, anchor)) { Text("Copy the year") }
            OutlinedButton(onClick = CopyLongDateAction(context, showFlash, selected)) { Text("Copy the date") }
        }
        // The message from showFlash shows under the copy buttons while rememberFlash holds one.
        flash?.let { Text(it, color = tint, style = MaterialTheme.typography.labelMedium) }
        KhCard(tint = tint) {
            // The panel gets the selected day's facts and the holiday found above, together with
            // the same states the rest of the screen changes.
            val panel = CalendarDayPanel(
                DateMath.facts(selected.value, options, today), holiday, tint, marked, selected, events, eventText,
                store, showFlash, context, anchor, scope,
            )
            with(panel) { Content() }
            // The workday line uses the same options as the grid, so it agrees with the day
            // colours shown.
            Hint(
                (if (DateMath.isWorkday(selected.value, options)) "A workday" else "A day off") +
                    " · weekend: ${settings.weekendRule.summary}"
            )
        }
    }
}

/** One day of the week or month view: a tap selects it, a hold adds it to the days picked or takes it out. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun RowScope.DayBox(
    day: DayCell,
    label: String?,
    picked: Boolean,
    hasNote: Boolean,
    tint: Color,
    onTap: () -> Unit,
    onHold: () -> Unit,
) {
    val shape = RoundedCornerShape(8.dp)
    // Checked in order: a day outside the shown period fades even if it is a weekend or holiday;
    // otherwise holidays and weekends take the tint, and all other days use the normal text
    // colour.
    val color = when {
        !day.inPeriod -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        day.holidayName != null || day.isWeekend -> tint
        else -> MaterialTheme.colorScheme.onSurface
    }
    // The background marks a picked day and the border marks today, so one cell can show both.
    // combinedClickable sends a short tap to onTap and a long press to onHold.
    Column(
        Modifier
            .weight(1f)
            .heightIn(min = Metrics.touch)
            .padding(1.dp)
            .background(if (picked) tint.copy(alpha = 0.25f) else Color.Transparent, shape)
            .border(1.dp, if (day.isToday) tint else Color.Transparent, shape)
            .combinedClickable(onLongClick = onHold, onClick = onTap),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The month view passes null here, since its weekday headings sit above the grid.
        label?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
        Text(day.dayNumber.toString(), color = color, fontWeight = if (day.isToday) FontWeight.Bold else null)
        // A dot shows under the number when the day has a note.
        if (hasNote) Text("•", color = tint, style = MaterialTheme.typography.labelSmall)
    }
}
