/*
 * Sets the shared add-or-subtract flag to the chosen value.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

class SubtractingChange(
    private val subtracting: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { subtracting.value = value }
}
