/*
 * Click handler that writes its fixed day into a shared date state, so every reader of that state
 * sees the new date.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

private class SelectDateAction(
    private val day: LocalDate,
    private val dateDelegate: MutableState<LocalDate>
) : () -> Unit {
    override fun invoke() {
        dateDelegate.value = day
    }
}
