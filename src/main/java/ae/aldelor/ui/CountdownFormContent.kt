/*
 * Renders the add-countdown form inside a column: a title field and a date field bound to
 * caller-owned states, plus an Add button tinted with the given color. Pressing Add appends a
 * Countdown with a random UUID, the trimmed title and the day key that CalendarKit derives from
 * the chosen date. It then clears the title and saves the whole list through the store.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.Store
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.time.LocalDate
import java.util.UUID

internal class CountdownFormContent(
    private val titleState: MutableState<String>,
    private val today: LocalDate,
    private val tint: Color,
    private val dateState: MutableState<LocalDate>,
    private val items: SnapshotStateList<Countdown>,
    private val store: Store
) {
    @Composable
    fun ColumnScope.invoke() {
        OutlinedTextField(value = titleState.value, onValueChange = { titleState.value = it }, label = { Text("Title") }, placeholder = { Text("Event name") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
        FactsDateField("When", dateState.value, today, tint) { dateState.value = it }
        // The button stays disabled while the title is blank or only whitespace, so no countdown
        // gets an empty title. The chosen date is kept after adding.
        Button(onClick = {
            items.add(Countdown(id = UUID.randomUUID().toString(), title = titleState.value.trim(), day = CalendarKit.dayKey(dateState.value)))
            titleState.value = ""
            saveCountdowns(items, store)
        }, enabled = titleState.value.isNotBlank(), colors = ButtonDefaults.buttonColors(containerColor = tint)) { Text("Add") }
    }
}
