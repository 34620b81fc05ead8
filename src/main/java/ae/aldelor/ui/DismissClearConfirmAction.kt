package ae.aldelor.ui

import androidx.compose.runtime.MutableState

// Closes the clear confirm bar without clearing anything.
internal class DismissClearConfirmAction(private val confirmingClear: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only hides the bar; the store and the reload token are left untouched.
        confirmingClear.value = false
    }
}
