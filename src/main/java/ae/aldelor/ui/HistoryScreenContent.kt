/*
 * Draws the controls above the history list. The search text and module filter are read and
 * written through MutableState objects owned by the caller. Typing or tapping a pill writes back
 * to that state, so the caller recomposes and can pass a new entries list. Here entries is only
 * counted. The Clear all button only sets the confirm flag, and whoever observes that state acts
 * on it.
 */
package ae.aldelor.ui

import ae.aldelor.core.HistoryEntry
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * The loaded screen body: search field, module pills, the shown / total count, and the
 * "Clear all" button that opens the confirm dialog. All captured state and values are already
 * resolved by the caller; here they are only forwarded.
 */
internal class HistoryScreenContent(
    private val entries: List<HistoryEntry>,
    private val total: Int,
    private val searchState: MutableState<String>,
    private val moduleFilterState: MutableState<String>,
    private val confirmingClearState: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Property delegation reads and writes searchState.value, so assigning search changes the
        // caller's state and recomposes every reader of it.
        var search by searchState
        var moduleFilter by moduleFilterState

        OutlinedTextField(
            value = search, onValueChange = { search = it },
            label = { Text("Search") }, leadingIcon = { Icon(Icons.Default.Search, null) },
            trailingIcon = {
                if (search.isNotEmpty()) {
                    // This button appears only while there is text, and tapping it writes an empty
                    // string back through the delegated state.
                    IconButton(onClick = { search = "" }) { Icon(Icons.Default.Close, contentDescription = "Clear") }
                }
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        // Prepends an All option before HISTORY_MODULES. The chosen key is stored in moduleFilter,
        // which also picks the pill tint through tintFor, so the tint follows the selection on the
        // next recomposition.
        Pills(
            options = listOf("" to "All") + HISTORY_MODULES,
            selected = moduleFilter, tint = tintFor(moduleFilter),
        ) { moduleFilter = it }

        // entries.size counts what the filters leave and total counts everything saved, for
        // example 3 shown · 12 saved in total.
        Text(
            "${entries.size} shown · $total saved in total",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Destructive "clear all", disabled when the history is empty (nothing to clear).
        OutlinedButton(
            onClick = { confirmingClearState.value = true },
            enabled = total > 0,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
            modifier = Modifier.heightIn(min = Metrics.touch),
        ) { Text("Clear all") }
    }
}
