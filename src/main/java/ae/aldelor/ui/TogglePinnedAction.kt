/*
 * Persists the flipped pin flag through Store, then increments an integer token.
 */
package ae.aldelor.ui

import ae.aldelor.core.HistoryEntry
import ae.aldelor.core.Store
import androidx.compose.runtime.MutableIntState

/** Flips pinned-ness and bumps the reload token. */
internal class TogglePinnedAction(
    private val store: Store,
    private val entry: HistoryEntry,
    private val reloadTokenState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        store.setPinned(entry.id, !entry.pinned)
        // This runs after the store write, so a reload keyed on the token reads the new value.
        reloadTokenState.intValue++
    }
}
