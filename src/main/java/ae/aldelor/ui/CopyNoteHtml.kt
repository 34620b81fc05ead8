/*
 * Puts the captured note on the clipboard through Clip.html, passing both its plain text and its
 * HTML, and then shows a "Note copied" flash.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyNoteHtml(
    private val context: Context,
    private val note: Note,
    private val showFlash: (String) -> Unit,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The menu state is cleared first, so the menu is already closed before the copy and the
        // flash happen.
        menuOpen.value = false
        Clip.html(context, note.plainText, note.html)
        showFlash("Note copied")
    }
}
