package ae.aldelor.ui

import ae.aldelor.core.DateMath
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.time.LocalDate

/** The starting date of Add & Subtract, typed like the dates of Days Between. */
@Composable
internal fun ShiftDateField(date: LocalDate, today: LocalDate, tint: Color, onChange: (LocalDate) -> Unit) =
    DurationDateField("Starting date", date, today, tint, onChange)

/** The amount of one unit: typed, or stepped by one. */
@Composable
internal fun ShiftUnitStepper(unit: DateMath.Unit, amount: Int, tint: Color, modifier: Modifier, onAmountChange: (Int) -> Unit) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = { onAmountChange(amount - 1) }) { Text("−", color = tint) }
        NumberField(
            unit.label,
            if (amount == 0) "" else amount.toString(),
            { onAmountChange(it.filter(Char::isDigit).take(6).toIntOrNull() ?: 0) },
            Modifier.weight(1f),
        )
        TextButton(onClick = { onAmountChange(amount + 1) }) { Text("+", color = tint) }
    }
}

/** More → Add & Subtract: a date moved by amounts of several units. */
@Composable
fun ShiftDateScreen(settings: AppSettings) {
    val tint = Tints.shift
    val base = remember { mutableStateOf(settings.today) }
    val subtracting = remember { mutableStateOf(false) }
    val amounts = remember { mutableStateMapOf<DateMath.Unit, Int>() }
    val terms = DateMath.Unit.entries.mapNotNull { u -> amounts[u]?.takeIf { it != 0 }?.let { DateMath.Term(u, it) } }
    val result = DateMath.shift(base.value.atStartOfDay(), terms, subtracting.value, settings.options())
    KhPage(Screen.SHIFT.title, Screen.SHIFT.subtitle, tint) {
        KhCard(title = "Start", tint = tint) {
            ShiftDateContent(settings, tint, base)(this)
            SubtractingPills(tint, subtracting)(this)
        }
        KhCard(title = "Move by", tint = tint) { UnitSteppers(terms, settings, amounts, tint)(this) }
        KhCard(title = "Lands on", tint = tint) {
            ResultSummary(result.result.toLocalDate(), tint, result, settings, terms, base)(this)
        }
        ResultList(result.rows, tint, "")
    }
}
