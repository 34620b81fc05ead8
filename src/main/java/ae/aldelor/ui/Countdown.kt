package ae.aldelor.ui

import ae.aldelor.core.Store
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import org.json.JSONArray
import org.json.JSONObject

data class Countdown(val id: String, val title: String, val day: String)

/** Writes the whole list as JSON under the setting "countdowns", the form CountdownsScreen reads back. */
internal fun saveCountdowns(items: List<Countdown>, store: Store) = store.setSetting(
    "countdowns",
    JSONArray().apply {
        items.forEach { c -> put(JSONObject().put("id", c.id).put("title", c.title).put("day", c.day)) }
    }.toString()
)

/** Removes [item] from the list and saves what is left. */
internal fun countdownRemoveAction(items: androidx.compose.runtime.snapshots.SnapshotStateList<Countdown>, item: Countdown, store: Store): () -> Unit =
    CountdownDeleteAction(items, item, store)

/** The remove icon of a countdown. */
@Composable
internal fun CountdownRemoveIcon() = Icon(Icons.Default.Delete, contentDescription = "Remove")
