/*
 * When invoked, drops a countdown from the shared list and saves what remains.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class CountdownDeleteAction(
    private val items: SnapshotStateList<Countdown>,
    private val item: Countdown,
    private val store: Store
) : () -> Unit {
    override fun invoke() {
        // Matches by id, so every entry sharing this item's id is removed.
        items.removeAll { it.id == item.id }
        saveCountdowns(items, store)
    }
}
