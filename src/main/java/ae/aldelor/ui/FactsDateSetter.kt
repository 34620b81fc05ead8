/*
 * Replaces the shared selected date with the given value, so composables reading that state
 * recompose.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** Sets the selected date. */
internal class FactsDateSetter(private val dateState: MutableState<LocalDate>) {
    operator fun invoke(next: LocalDate) {
        dateState.value = next
    }
}
