/*
 * Sets anchor and selection to the today value captured at construction, not the date at each
 * call.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class ResetToTodayAction(private val today: LocalDate, private val anchorState: MutableState<LocalDate>, private val selectedState: MutableState<LocalDate>) : () -> Unit {
    override fun invoke() {
        anchorState.value = today
        selectedState.value = today
    }
}
