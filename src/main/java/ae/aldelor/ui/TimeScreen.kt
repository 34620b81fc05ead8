package ae.aldelor.ui

import ae.aldelor.core.DateMath
import ae.aldelor.core.TimeMath
import ae.aldelor.core.TimeOfDay
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.time.ZoneId
import java.util.Locale

/** Time & Zones: a shift's length and pay, the span between two date-times, a time in another zone. */
@Composable
fun TimeScreen(settings: AppSettings) {
    val tint = Tints.time
    var tool by rememberSaveable { mutableStateOf(TimeTool.SHIFT) }
    val shift = remember { ShiftEntries() }
    val between = remember { BetweenEntries(settings.today) }
    val zones = remember { ZoneEntries(settings.today, settings.zoneId) }

    KhPage(Screen.TIME.title, Screen.TIME.subtitle, tint) {
        Pills(
            listOf(TimeTool.SHIFT to "Shift", TimeTool.BETWEEN to "Between", TimeTool.ZONES to "Zones"),
            tool, tint,
        ) { tool = it }
        when (tool) {
            TimeTool.SHIFT -> {
                KhCard(title = "Shift", tint = tint) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TimeField("Start", shift.start, Modifier.weight(1f)) { shift.start = it }
                        TimeField("End", shift.end, Modifier.weight(1f)) { shift.end = it }
                    }
                    NumberField("Break", shift.breakText, { shift.breakText = it }, suffix = "min")
                    SwitchRow("Compare with a standard day", "Overtime or time short", shift.compareStandard, tint) {
                        shift.compareStandard = it
                    }
                    if (shift.compareStandard) {
                        NumberField("Standard day", shift.standardText, { shift.standardText = it }, suffix = "h")
                    }
                    SwitchRow("Pay rate", "Pay for the time worked", shift.applyRate, tint) { shift.applyRate = it }
                    if (shift.applyRate) NumberField("Pay per hour", shift.rateText, { shift.rateText = it })
                }
                val result = TimeMath.duration(
                    shift.start, shift.end, shift.breakText.toIntOrNull() ?: 0,
                    hourlyRate = if (shift.applyRate) shift.rateText.toBigDecimalOrNull() else null,
                    standardDayHours = if (shift.compareStandard) shift.standardText.toBigDecimalOrNull() else null,
                )
                ResultList(result.rows, tint, "Enter the start and end times.")
            }
            TimeTool.BETWEEN -> {
                KhCard(title = "Between", tint = tint) {
                    FactsDateField("Start date", between.startDate, settings.today, tint) { between.startDate = it }
                    TimeField("Start time", between.startTime) { between.startTime = it }
                    FactsDateField("End date", between.endDate, settings.today, tint) { between.endDate = it }
                    TimeField("End time", between.endTime) { between.endTime = it }
                }
                val span = DateMath.span(
                    between.startDate.atTime(between.startTime.hour, between.startTime.minute),
                    between.endDate.atTime(between.endTime.hour, between.endTime.minute),
                    settings.options(),
                )
                ResultList(span.rows, tint, "Enter both dates and times.")
            }
            TimeTool.ZONES -> {
                KhCard(title = "Zones", tint = tint) {
                    FactsDateField("Date", zones.date, settings.today, tint) { zones.date = it }
                    TimeField("Time", zones.time) { zones.time = it }
                    ZoneChooser("From", zones.from, tint) { zones.from = it }
                    ZoneChooser("To", zones.to, tint) { zones.to = it }
                }
                val conversion = TimeMath.convert(
                    zones.date.atTime(zones.time.hour, zones.time.minute), ZoneId.of(zones.from), ZoneId.of(zones.to),
                )
                ResultList(conversion.rows, tint, "Choose both zones.")
            }
        }
    }
}

/** "9:05", "09:05" or "905" as a time of day; null when it is no time on a 24-hour face. */
internal fun parseTimeOfDay(text: String): TimeOfDay? {
    val digits = text.trim().split(':', '.').let { if (it.size == 1) listOf(it[0].dropLast(2), it[0].takeLast(2)) else it }
    if (digits.size != 2 || digits.any { it.isEmpty() || !it.all(Char::isDigit) }) return null
    return TimeOfDay(digits[0].toInt(), digits[1].toInt()).takeIf { it.isValid }
}

/** A 24-hour "HH:MM" field; the time changes only while the text reads as a time. */
@Composable
private fun TimeField(label: String, time: TimeOfDay, modifier: Modifier = Modifier, onTime: (TimeOfDay) -> Unit) {
    var text by remember { mutableStateOf(String.format(Locale.ROOT, "%02d:%02d", time.hour, time.minute)) }
    val bad = parseTimeOfDay(text) == null
    OutlinedTextField(
        value = text,
        onValueChange = { text = it; parseTimeOfDay(it)?.let(onTime) },
        modifier = modifier,
        label = { Text(label) },
        isError = bad,
        supportingText = if (bad) ({ Text("Type a time such as 17:30") }) else null,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}
