/*
 * Closes the menu and sets confirmPurge to true; CancelPurge and PurgeNote set it back to false.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class ShowPurgeConfirm(
    private val menuOpen: MutableState<Boolean>,
    private val confirmPurge: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        confirmPurge.value = true
    }
}
