/*
 * Renders the detail panel for the active day, or for the whole set of marked days, inside a
 * column. It shows the heading, week and year facts, any holiday and stored notes. It also has a
 * text field and buttons that write notes, post a reminder or switch to the year view. Every piece
 * of state is a MutableState passed in by the caller, so each write here recomposes whatever else
 * reads it. Saving a note goes through the store first, and then the events map is reloaded from
 * the store.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.CalendarScope
import ae.aldelor.core.DateMath
import ae.aldelor.core.Holiday
import ae.aldelor.core.Store
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Holds shared state rather than owning it: marked, selected, events, eventText, anchor and scope
 * are read and written in place.
 */
@Suppress("FunctionName")
internal class CalendarDayPanel(
    private val facts: DateMath.DayFacts,
    private val holiday: Holiday?,
    private val tint: Color,
    private val marked: androidx.compose.runtime.MutableState<Set<LocalDate>>,
    private val selected: androidx.compose.runtime.MutableState<LocalDate>,
    private val events: androidx.compose.runtime.MutableState<Map<String, String>>,
    private val eventText: androidx.compose.runtime.MutableState<String>,
    private val store: Store,
    private val showFlash: (String) -> Unit,
    private val context: android.content.Context,
    private val anchor: androidx.compose.runtime.MutableState<LocalDate>,
    private val scope: androidx.compose.runtime.MutableState<CalendarScope>,
) {
    @Composable
    @Suppress("FunctionName")
    fun ColumnScope.Content() {
            // The heading lists the marked dates when more than one is picked, and otherwise shows
            // the long form of the selected day.
            Text(
                text = if (marked.value.size > 1) {
                    // Sorting puts dates in ascending order whatever order the set holds them in,
                    // e.g. {Mar 5, Mar 2} shows as Mar 2, Mar 5.
                    marked.value.sorted().joinToString(", ") { CalendarKit.shortDate(it) }
                } else {
                    CalendarKit.longDate(selected.value)
                },
                style = MaterialTheme.typography.titleMedium,
            )
            if (marked.value.size > 1) {
                Text(
                    "Hold a day to add it or take it out. What you type below goes against " +
                        "every day picked.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Week, day-of-year and quarter come precomputed in facts; the panel only formats
            // them.
            Text(
                "ISO week ${facts.isoWeek} · day ${facts.dayOfYear} of the year · " +
                    "Q${facts.quarter}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Nothing is drawn when holiday is null; otherwise its name is drawn in the tint
            // colour.
            holiday?.let {
                Text(
                    text = it.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = tint,
                )
            }
            // Gathers the stored, non-blank note of each marked day; days with no entry in events
            // are skipped.
            val note = marked.value.mapNotNull { events.value[CalendarKit.dayKey(it)] }
                .filter { it.isNotBlank() }
            if (note.isNotEmpty()) {
                // With several days picked, repeated notes are shown once, e.g. notes A, A, B show
                // as "Events: A; B"; with one day, only its note shows.
                Text(
                    text = if (marked.value.size > 1) {
                        "Events: " + note.distinct().joinToString("; ")
                    } else {
                        note.first()
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Every keystroke is stored untrimmed in eventText; trimming happens only on save.
            OutlinedTextField(
                value = eventText.value,
                onValueChange = { eventText.value = it },
                label = { Text(if (marked.value.size > 1) "Notes for the days picked" else "Notes for this day") },
                placeholder = { Text("e.g. Free day · Visa renewal") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Writes the trimmed text to each marked day's key in sorted key order, then
                // reloads events from the store so the panel reflects what was saved. With three
                // days picked and text "Trip", the flash reads "note saved for all 3 days". The
                // button is disabled only when the field is blank and no marked day has a note, so
                // a blank field can still clear existing notes.
                Button(
                    onClick = {
                        val typed = eventText.value.trim()
                        val keys = marked.value.map { CalendarKit.dayKey(it) }.sorted()
                        // Blank text removes the note from every picked day
                        keys.forEach { k ->
                            store.setEvent(k, typed)
                        }
                        events.value = store.events()
                        if (typed.isEmpty()) showFlash("note removed")
                        else if (keys.size == 1) showFlash("note saved for this day")
                        else showFlash("note saved for all ${keys.size} days")
                    },
                    enabled = !(eventText.value.isBlank() && note.isEmpty()),
                    modifier = Modifier.heightIn(min = Metrics.touch),
                ) {
                    // The label switches to removal when notes exist and the field is blank,
                    // matching what a click would do.
                    Text(
                        if (!note.isEmpty() && eventText.value.isBlank()) "Remove this note"
                        else "Save such a note",
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // This button appears only when more than one day is marked.
                if (marked.value.size > 1) {
                    // Narrows the marking to the selected day and loads that day's stored note
                    // into the field, or an empty string when it has none.
                    OutlinedButton(
                        onClick = {
                            marked.value = setOf(selected.value)
                            eventText.value = events.value[CalendarKit.dayKey(selected.value)].orEmpty()
                        },
                        modifier = Modifier.heightIn(min = Metrics.touch),
                    ) {
                        Text(
                            "Back to the active day",
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
            // Each button row has its own scroll state, so it scrolls sideways on its own when the
            // buttons exceed the width.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Posts a notification at once through Notifier with the selected day's short date
                // and a fixed text, then confirms with a flash.
                OutlinedButton(
                    onClick = {
                        Notifier.showNow(
                            context,
                            CalendarKit.shortDate(selected.value),
                            "Standing reminder — the spec's moment",
                        )
                        showFlash("reminder posted")
                    },
                    modifier = Modifier.heightIn(min = Metrics.touch),
                ) {
                    Text(
                        "Sample reminder",
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // Moves the anchor to the selected day before switching to the year scope, so the
                // year shown is the one holding that day. The scope is also written to the store
                // under CALENDAR_SCOPE_KEY.
                OutlinedButton(
                    onClick = {
                        anchor.value = selected.value
                        scope.value = CalendarScope.YEAR
                        store.setSetting(CALENDAR_SCOPE_KEY, CalendarScope.YEAR.key)
                    },
                    modifier = Modifier.heightIn(min = Metrics.touch),
                ) {
                    Text(
                        "Open the year",
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
