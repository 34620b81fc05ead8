/*
 * Handles a confirmed purge in three steps: it lowers the confirmation flag, deletes the note only
 * if its stored copy is in the trash, and then calls onClose.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import ae.aldelor.core.Store
import androidx.compose.runtime.MutableState

internal class PurgeNote(
    private val store: Store,
    private val note: Note,
    private val onClose: () -> Unit,
    private val confirmPurge: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmPurge.value = false
        // The note is read again by id so that the check uses the stored state and not the
        // captured Note; if the lookup returns null, nothing is deleted.
        val current = store.note(note.id)
        if (current?.deletedAt != null) {
            store.deleteNote(note.id)
        }
        // onClose runs whether or not a delete happened.
        onClose()
    }
}
