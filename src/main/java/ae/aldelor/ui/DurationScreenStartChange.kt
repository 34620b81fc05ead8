package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Setter callback that writes each received date into startState, replacing the previous start
 * date.
 */
internal class DurationScreenStartChange(
    private val startState: MutableState<LocalDate>
) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) { startState.value = date }
}
