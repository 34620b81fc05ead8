/*
 * Sets the shared confirmPurge state to false, undoing what ShowPurgeConfirm sets.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class CancelPurge(
    private val confirmPurge: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmPurge.value = false
    }
}
