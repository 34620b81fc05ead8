package ae.aldelor.ui

import ae.aldelor.LicenceHost
import ae.aldelor.core.CalendarKit
import ae.aldelor.core.Holiday
import ae.aldelor.core.WeekendRule
import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

/** Settings: the working week, holidays, time zone, the clock and the licence. */
@Composable
fun SettingsScreen(settings: AppSettings) {
    val tint = Screen.SETTINGS.tint
    val activity = LocalContext.current as? Activity
    val (flash, showFlash) = rememberFlash()

    KhPage(Screen.SETTINGS.title, Screen.SETTINGS.subtitle, tint) {
        KhCard(title = "Working week", tint = tint) {
            Hint("The weekend the date tools skip when they count workdays.")
            WeekendRule.presets.forEach { preset ->
                Row(
                    Modifier.fillMaxWidth().heightIn(min = Metrics.touch)
                        .clickable(onClick = WorkingWeekPresetAction(settings, preset)),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(
                        selected = settings.weekendPresetId == preset.id, onClick = null,
                        colors = RadioButtonDefaults.colors(selectedColor = tint),
                    )
                    Text(preset.name, Modifier.weight(1f))
                }
            }
        }

        KhCard(title = "Holidays", tint = tint) {
            var date by remember { mutableStateOf(settings.today) }
            var name by remember { mutableStateOf("") }
            if (settings.holidays.isEmpty()) Hint("No holidays saved yet.")
            settings.holidays.forEach { holiday ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(holiday.name, style = MaterialTheme.typography.bodyLarge)
                        Text(CalendarKit.longDate(holiday.date()), style = MaterialTheme.typography.bodySmall)
                    }
                    IconButton(onClick = { settings.removeHoliday(holiday.key) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Remove".T() + " " + holiday.name)
                    }
                }
            }
            FactsDateField("Date", date, settings.today, tint) { date = it }
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Holiday name") }, singleLine = true)
            Button(
                onClick = {
                    if (name.isBlank()) showFlash("Give the holiday a name first.")
                    else { settings.addHoliday(Holiday(date, name.trim())); name = "" }
                },
                colors = ButtonDefaults.buttonColors(containerColor = tint),
            ) { Text("Add holiday") }
            flash?.let { Hint(it) }
        }

        KhCard(title = "Time zone", tint = tint) {
            ZoneChooser("Time zone", settings.zoneId, tint) { settings.setZone(it) }
        }

        KhCard(title = "Display", tint = tint) {
            SwitchRow("24-hour clock", "Times read 17:30 rather than 5:30 PM", settings.use24Hour, tint) {
                settings.setUse24Hour(it)
            }
        }

        KhCard(title = "Licence", tint = tint) {
            Button(onClick = LicenceCardAction(activity), modifier = Modifier.fillMaxWidth()) { Text(LicenceHost.menuText) }
        }
    }
}
