/*
 * Puts the captured note's plainText on the clipboard through Clip.text and then flashes "Text
 * copied".
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyNotePlainText(
    private val context: Context,
    private val note: Note,
    private val showFlash: (String) -> Unit,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        // This matches the Markdown action except that it copies plainText instead of markdown.
        Clip.text(context, note.plainText)
        showFlash("Text copied")
    }
}
