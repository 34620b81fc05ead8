/*
 * Puts the captured note's Markdown on the clipboard as text through Clip.text and then flashes a
 * confirmation.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyNoteMarkdown(
    private val context: Context,
    private val note: Note,
    private val showFlash: (String) -> Unit,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The menu state is cleared before the copy, the same as in the other copy actions.
        menuOpen.value = false
        Clip.text(context, note.markdown)
        showFlash("Markdown copied")
    }
}
