/*
 * Composable label for the event control whose wording reflects how many days are marked.
 */
package ae.aldelor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class MarkedEventText(private val marked: MutableState<Set<LocalDate>>) {
    /**
     * With 4 marked days the label reads "Event on all 4 days"; with 0 or 1 it is just "Event".
     */
    @Composable
    operator fun invoke() = Text(
        if (marked.value.size > 1) "Event on all ${marked.value.size} days" else "Event"
    )
}
