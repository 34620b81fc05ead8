/*
 * Closes the menu and then delegates to restore, passing the store, the captured note, the draft
 * and both callbacks.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import ae.aldelor.core.Store
import androidx.compose.runtime.MutableState

internal class RestoreNote(
    private val menuOpen: MutableState<Boolean>,
    private val store: Store,
    private val note: Note,
    private val draft: NoteDraft,
    private val onRestored: () -> Unit,
    private val showFlash: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The menu state is cleared before restore runs, so the menu stays closed even if restore
        // throws.
        menuOpen.value = false
        restore(store, note, draft, onRestored, showFlash)
    }
}
