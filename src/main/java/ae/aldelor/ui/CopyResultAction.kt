/*
 * Puts a translated answer's text on the clipboard, then reports it through the caller's flash
 * callback.
 */
package ae.aldelor.ui

import ae.aldelor.core.TranslationResult

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

// Copies the translated answer to the clipboard and flashes "Copied".
internal class CopyResultAction(
    private val clipboard: ClipboardManager,
    private val answer: TranslationResult,
    private val showFlash: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The cast throws unless answer is TranslationResult.Translated, and then the flash never
        // runs.
        clipboard.setText(AnnotatedString((answer as TranslationResult.Translated).text))
        showFlash("Copied")
    }
}
