package ae.aldelor.ui

import ae.aldelor.core.Store
import androidx.compose.runtime.DisposableEffectResult

internal class NoteEditorDisposeEffect(
    private val draft: NoteDraft,
    private val store: Store
) : DisposableEffectResult {
    // Saves the edited note on leaving, unless it was never stored or is already in the trash.
    override fun dispose() {
        // The draft is read when dispose runs, so the latest edit is the one saved.
        val note = draft.note
        if (note.id != 0L && note.deletedAt == null) {
            store.updateNote(note)
        }
    }
}
