/*
 * Renders the landing date of a shift as a large weekday name, then the long date, an optional
 * time line, and a caption saying how far it moved from the base date. The base date is read from
 * its MutableState during composition, so a new base re-renders the caption.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateMath
import ae.aldelor.core.Num
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.time.LocalDate
import kotlin.math.abs

class ResultSummary(
    private val landing: LocalDate,
    private val tint: Color,
    private val result: DateMath.ShiftResult,
    private val settings: AppSettings,
    private val terms: List<DateMath.Term>,
    private val base: MutableState<LocalDate>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
            Text(
                text = CalendarKit.weekdayLong(landing),
                style = MaterialTheme.typography.displayLarge,
                color = tint,
            )
            Text(
                text = CalendarKit.longDate(landing),
                style = MaterialTheme.typography.titleMedium,
            )
            // The time line appears only when the result has a non-zero hour, minute or second, so
            // a midnight result shows the date alone; in 24-hour mode seconds are requested only
            // when non-zero.
            if (result.result.hour != 0 || result.result.minute != 0 || result.result.second != 0) {
                Text(
                    text = if (settings.use24Hour)
                        CalendarKit.clock(result.result, result.result.second != 0)
                    else CalendarKit.clock12(result.result),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // With no terms the caption says the date is its own start; otherwise a daysMoved of
            // -3 reads "3 days back from" and 0 reads "0 days on from".
            Text(
                text = if (terms.isEmpty()) {
                    "Nothing to move by yet — this is the starting date itself."
                } else {
                    "${Num.int(abs(result.daysMoved))} days " +
                        "${if (result.daysMoved < 0) "back from" else "on from"} " +
                        CalendarKit.fullDate(base.value)
                },
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
    }
}
