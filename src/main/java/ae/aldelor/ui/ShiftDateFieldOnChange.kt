/*
 * Stores a newly picked date into the shared base date state.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

class ShiftDateFieldOnChange(
    private val base: MutableState<LocalDate>,
) : (LocalDate) -> Unit {
    override fun invoke(it: LocalDate) { base.value = it }
}
