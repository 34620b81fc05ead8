/*
 * Lays out, inside the receiving column, two switch rows, a divider, a quick-span pill row and a
 * swap button. Each control writes straight into the caller's MutableState holders, so the caller
 * sees every change through those states.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.time.LocalDate

@Composable
internal fun ColumnScope.DurationScreenColumnContent(
    tint: Color,
    settings: AppSettings,
    spans: List<Pair<Int, String>>,
    activeSpan: Int,
    includeEndDate: MutableState<Boolean>,
    excludeHolidays: MutableState<Boolean>,
    today: LocalDate,
    start: MutableState<LocalDate>,
    end: MutableState<LocalDate>
) {
        SwitchRow("Include the end date", "Adds one day — use this for stays, leave and rentals", includeEndDate.value, tint) { includeEndDate.value = it }
        // One holiday gives "1 holiday saved", three give "3 holidays saved", and an empty list
        // points the user to Settings.
        val holidaySub = if (settings.holidays.isEmpty()) "No holidays saved yet — add them in Settings" else "${settings.holidays.size} holiday${if (settings.holidays.size == 1) "" else "s"} saved"
        // With no holidays the switch is disabled and shown off, even if excludeHolidays still
        // holds true.
        SwitchRow("Exclude my holidays from the workday count", holidaySub, excludeHolidays.value && settings.holidays.isNotEmpty(), tint, enabled = settings.holidays.isNotEmpty()) { excludeHolidays.value = it }
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
        Text("Quick spans", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Picking pill n sets start to today and end to n days later, so n = 7 gives a range of
        // one week.
        Pills(spans, activeSpan, tint) { n -> start.value = today; end.value = today.plusDays(n.toLong()) }
        // Swaps the start and end dates
        OutlinedButton(modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.touch), onClick = { val s = start.value; val e = end.value; start.value = e; end.value = s }, content = { Text("Swap start and end dates") })
}
