package ae.aldelor.ui

import ae.aldelor.core.Store

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Confirm-clear action: clears the history, collapses any expanded entry, closes the
// confirm bar and reloads the list.
internal class HistoryClearAction(
    private val store: Store,
    private val expanded: MutableState<Set<Long>>,
    private val confirmingClear: MutableState<Boolean>,
    private val reloadToken: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The store is cleared first, so the reload triggered below reads an empty history and no
        // expanded ids linger.
        store.clearHistory(true)
        expanded.value = emptySet()
        confirmingClear.value = false
        reloadToken.intValue++
    }
}
