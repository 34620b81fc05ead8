package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** Selects a finder hit as the current date. */
internal class FactsHitSelect(
    private val hit: LocalDate,
    private val dateState: MutableState<LocalDate>,
) {
    operator fun invoke() {
        // Replaces the card's date with this hit; date readers recompose.
        dateState.value = hit
    }
}
