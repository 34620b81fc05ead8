/*
 * Draws one row per countdown entry inside a caller's column, ordered by date, with its title,
 * long date, a relative label and a remove button. Entries more than a week ahead also get a
 * weeks, days and workdays line. The shared list is both the data shown and what the remove action
 * edits. Content extends ColumnScope, so it must run inside a Column.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateMath
import ae.aldelor.core.Store
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.temporal.ChronoUnit

internal class CountdownsColumnContent(
    private val items: SnapshotStateList<Countdown>,
    private val today: LocalDate,
    private val tint: Color,
    private val settings: AppSettings,
    private val store: Store,
) {

@Composable
internal fun ColumnScope.Content() {
        // With no entries the hint is the only output, since the loop below draws nothing.
        if (items.isEmpty()) Hint("Nothing yet. Add a date above: it stays here, with the days left, until you remove it.")
        // Sorting works on a copy, so the shared list keeps its own order; keys that give no date
        // sort as null, ahead of every real date.
        items.sortedBy { CalendarKit.dateFromDayKey(it.day) }.forEach { c ->
            val target = CalendarKit.dateFromDayKey(c.day) ?: today
            // Positive for future dates and negative for past ones; a target ten days ahead gives
            // d = 10.
            val d = ChronoUnit.DAYS.between(today, target)
            val left = when {
                d == 0L -> "Today"
                d > 0 -> if (d == 1L) "in 1 day" else "in $d days"
                else -> if (d == -1L) "1 day ago" else "${-d} days ago"
            }
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(c.title, style = MaterialTheme.typography.titleMedium)
                    Text(CalendarKit.longDate(target), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    if (d > 7) {
                        // Longer spans also show weeks, days and workdays.
                        val wd = DateMath.duration(today, target, settings.options()).workdays
                        // For d = 15, w = 2 and dd = 1, giving "2 weeks 1 day · N workdays"; dd =
                        // 0 adds no day part.
                        val w = d / 7; val dd = d % 7
                        val span = (if (w == 1L) "1 week" else "$w weeks") + (if (dd == 1L) " 1 day" else if (dd > 0) " $dd days" else "") + " · $wd workdays"
                        Text(span, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
                // Past dates are dimmed, while today and future dates use the tint.
                Text(left, color = if (d < 0) MaterialTheme.colorScheme.onSurfaceVariant else tint,
                    style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                IconButton(countdownRemoveAction(items, c, store)) { CountdownRemoveIcon() }
            }
        }
    }
}
