/*
 * Replaces the finder weekday held in the shared state with the given DayOfWeek.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.DayOfWeek

/** Sets the finder weekday. */
internal class FactsWeekdaySetter(private val finderWeekday: MutableState<DayOfWeek>) {
    operator fun invoke(next: DayOfWeek) {
        finderWeekday.value = next
    }
}
