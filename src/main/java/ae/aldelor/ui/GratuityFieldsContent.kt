/*
 * Lays out the gratuity inputs in a column: two work dates, the monthly basic salary and the
 * unpaid leave days. All four values live in caller-owned MutableState objects. Each is read
 * through a Value accessor and written through a Change handler, so edits go straight back to the
 * caller.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.time.LocalDate

@Composable
internal fun ColumnScope.GratuityFieldsContent(
    today: LocalDate,
    tint: Color,
    basic: MutableState<String>,
    unpaid: MutableState<String>,
    start: MutableState<LocalDate>,
    end: MutableState<LocalDate>,
) {
    // The same today and tint values are passed to both date pickers.
    FactsDateField(
        "First day of work", gratuityStartValue(start), today, tint,
        gratuityStartChange(start),
    )
    // The last day is not checked against the first day here.
    FactsDateField(
        "Last day of work", gratuityEndValue(end), today, tint,
        gratuityEndChange(end),
    )
    // The suffix and supporting text only label the field; the value stays raw text.
    NumberField(
        "Last basic salary (monthly)", gratuityBasicValue(basic), gratuityBasicChange(basic),
        suffix = "AED", supporting = "Basic only: without housing or other allowances",
    )
    NumberField(
        "Unpaid leave days", gratuityUnpaidValue(unpaid),
        gratuityUnpaidChange(unpaid), // digits only, at most four of them
    )
}
