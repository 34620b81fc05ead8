package ae.aldelor.ui

import ae.aldelor.core.HistoryEntry
import androidx.compose.runtime.MutableState

/** Toggles whether this entry is in the expanded set (show vs. hide the full detail). */
internal class ToggleExpandedAction(
    private val entry: HistoryEntry,
    private val expandedState: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() {
        // Minus and plus build a new Set, so the assignment replaces the state value.
        expandedState.value =
            if (entry.id in expandedState.value) expandedState.value - entry.id else expandedState.value + entry.id
    }
}
