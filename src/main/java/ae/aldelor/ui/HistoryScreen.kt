package ae.aldelor.ui

import ae.aldelor.core.HistoryEntry
import ae.aldelor.core.Store
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import java.text.DateFormat
import java.util.Date

/** The modules that save to the history, by key (the screen's name in lower case), with their labels. */
internal val HISTORY_MODULES: List<Pair<String, String>> =
    Screen.entries.filter { it != Screen.MORE && it != Screen.HISTORY && it != Screen.SETTINGS }
        .map { it.name.lowercase() to it.title }

/** The tint of a history module; no module (all of them) takes the history's own tint. */
internal fun tintFor(key: String): Color =
    Screen.entries.firstOrNull { it.name.lowercase() == key }?.tint ?: Screen.HISTORY.tint

/** History: saved results, newest first with pinned ones on top, searchable and filtered by module. */
@Composable
fun HistoryScreen(store: Store) {
    val context = LocalContext.current
    val search = rememberSaveable { mutableStateOf("") }
    val moduleFilter = rememberSaveable { mutableStateOf("") }
    val confirmingClear = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(emptySet<Long>()) }
    val copiedId = remember { mutableStateOf(-1L) }
    val reload = remember { mutableIntStateOf(0) }
    val entries = remember(search.value, moduleFilter.value, reload.intValue) { store.history(moduleFilter.value, search.value) }
    val total = remember(reload.intValue) { store.historyCount() }

    KhPage(Screen.HISTORY.title, Screen.HISTORY.subtitle, Screen.HISTORY.tint) {
        HistoryScreenContent(entries, total, search, moduleFilter, confirmingClear).run { invoke() }
        if (entries.isEmpty()) {
            KhCard { EmptyHistoryContent(total == 0).run { invoke() } }
        }
        entries.forEach { entry ->
            HistoryCard(store, entry, expanded, copiedId, reload) { CopyDetailAction(context, entry, copiedId)() }
        }
    }
    if (confirmingClear.value) {
        AlertDialog(
            onDismissRequest = DismissClearConfirmAction(confirmingClear),
            title = { Text("Clear the history?") },
            text = { Text("Every entry goes except the pinned ones.") },
            confirmButton = {
                TextButton(onClick = HistoryClearAction(store, expanded, confirmingClear, reload)) {
                    Text("Clear", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = DismissClearConfirmAction(confirmingClear)) { Text("Cancel") } },
        )
    }
}

/** One saved entry: tap to show its detail; pin, delete and copy. */
@Composable
private fun HistoryCard(
    store: Store,
    entry: HistoryEntry,
    expanded: MutableState<Set<Long>>,
    copiedId: MutableState<Long>,
    reload: MutableIntState,
    onCopy: () -> Unit,
) {
    val tint = tintFor(entry.module)
    val open = entry.id in expanded.value
    KhCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).clickable(onClick = ToggleExpandedAction(entry, expanded))) {
                Text(
                    (HISTORY_MODULES.firstOrNull { it.first == entry.module }?.second ?: entry.module) + " · " +
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(entry.createdAt)),
                    style = MaterialTheme.typography.labelSmall, color = tint,
                )
                Text(entry.title, style = MaterialTheme.typography.titleMedium, maxLines = if (open) Int.MAX_VALUE else 1, overflow = TextOverflow.Ellipsis)
                Text(entry.summary, style = MaterialTheme.typography.bodyMedium)
            }
            IconButton(onClick = TogglePinnedAction(store, entry, reload)) { HistoryCardPinIcon(entry, tint)() }
            IconButton(onClick = HistoryDeleteAction(store, entry, expanded, reload)) {
                Icon(Icons.Default.Delete, contentDescription = "Delete".T())
            }
        }
        if (open) {
            Text(entry.detail, style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = onCopy) { HistoryCardCopyButtonContent(copiedId.value == entry.id).run { invoke() } }
        }
    }
}
