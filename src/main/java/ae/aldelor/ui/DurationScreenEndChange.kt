package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Setter callback that writes each received date into endState, replacing the previous end date.
 */
internal class DurationScreenEndChange(
    private val endState: MutableState<LocalDate>
) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) { endState.value = date }
}
