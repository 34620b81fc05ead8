package ae.aldelor.ui

import ae.aldelor.core.HistoryEntry
import ae.aldelor.core.Store

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Deletes one history entry, drops it from the expanded set and bumps the reload token so
// the list is read again.
internal class HistoryDeleteAction(
    private val store: Store,
    private val entry: HistoryEntry,
    private val expanded: MutableState<Set<Long>>,
    private val reloadToken: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        store.deleteHistory(entry.id)
        expanded.value = expanded.value - entry.id
        // Bumped after the store delete, so the reload no longer sees this entry.
        reloadToken.intValue++
    }
}
