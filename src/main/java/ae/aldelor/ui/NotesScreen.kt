/*
 * Shows either the notes list or the trash, and replaces the whole page with the note editor while
 * a note is open. The open note id and the trash toggle survive recreation, while reload is a
 * plain counter. Closing the editor bumps that counter so the remembered lists and trash count are
 * read from the store again. Creating a note or tapping a row sets the open id, and the editor's
 * close callback clears it.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import ae.aldelor.core.Store
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

/** Notes: the list (pinned first) or the trash; a tapped note opens in the [NoteEditor]. */
@Composable
fun NotesScreen(store: Store) {
    val tint = Screen.NOTES.tint
    val (flash, showFlash) = rememberFlash()
    // A non-null id means the editor is shown instead of the list, and it is restored after
    // recreation.
    var openId by rememberSaveable { mutableStateOf<Long?>(null) }
    var showTrash by rememberSaveable { mutableStateOf(false) }
    // Only used as a key: each bump forces the two store reads below to run again.
    var reload by remember { mutableIntStateOf(0) }
    openId?.let { id ->
        NoteEditor(store, id, flash, showFlash) {
            openId = null
            // The editor may have changed, trashed or restored the note, so the list and the trash
            // count must be fetched afresh.
            reload++
        }
        // Returning here skips the page, so nothing of the list is composed while the editor is
        // open.
        return
    }
    // Keyed on both values: switching between list and trash, or closing the editor, reloads the
    // notes.
    val notes = remember(reload, showTrash) { if (showTrash) store.trashedNotes() else store.notes() }
    // Keyed only on reload, because opening the trash does not change the count.
    val trashCount = remember(reload) { store.trashCount() }
    KhPage(Screen.NOTES.title, Screen.NOTES.subtitle, tint) {
        flash?.let { Text(it, color = tint) }
        Row(horizontalArrangement = Arrangement.spacedBy(Metrics.gap), verticalAlignment = Alignment.CenterVertically) {
            if (showTrash) {
                TextButton(onClick = HideTrashAction { showTrash = it }) { Text("Back to Notes") }
            } else {
                Button(onClick = {
                    val note = store.createNote()
                    if (note == null) showFlash("The note could not be made") else openId = note.id
                }) { Text("New Note") }
                TextButton(onClick = { showTrash = true }) { Text("Trash ($trashCount)") }
            }
        }
        // The empty message follows the mode, so an empty trash and an empty list read
        // differently.
        if (notes.isEmpty()) InfoNote(if (showTrash) "The trash is empty" else "No notes yet")
        notes.forEach { note -> NoteRow(note, tint) { openId = note.id } }
    }
}

/** One note of the list: its title and preview, with a pin when pinned. */
@Composable
private fun NoteRow(note: Note, tint: Color, onOpen: () -> Unit) {
    KhCard {
        Row(Modifier.fillMaxWidth().clickable(onClick = onOpen), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(note.title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(note.preview, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The pin icon is drawn only for pinned notes, in the screen tint.
            if (note.pinned) Icon(Icons.Default.PushPin, contentDescription = "Pinned".T(), tint = tint)
        }
    }
}
