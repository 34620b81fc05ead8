/*
 * Closes the menu and hands the store, the draft, the captured note and onTrashed, which takes a
 * List<Long>, to moveToTrash.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import ae.aldelor.core.Store
import androidx.compose.runtime.MutableState

internal class TrashNote(
    private val menuOpen: MutableState<Boolean>,
    private val store: Store,
    private val draft: NoteDraft,
    private val note: Note,
    private val onTrashed: (List<Long>) -> Unit
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        moveToTrash(store, draft, note, onTrashed)
    }
}
