/*
 * Speaks a translated answer, reading the target language from state when clicked; the speaker's
 * messages go to the flash display.
 */
package ae.aldelor.ui

import ae.aldelor.core.TranslationLanguage
import ae.aldelor.core.TranslationResult

import androidx.compose.runtime.MutableState

// Speaks the translated answer in the target language.
internal class SpeakResultAction(
    private val speaker: Speaker,
    private val answer: TranslationResult,
    private val to: MutableState<TranslationLanguage>,
    private val showFlash: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Throws ClassCastException unless answer is TranslationResult.Translated.
        speaker.say((answer as TranslationResult.Translated).text, to.value.code, ShowFlashCallback(showFlash))
    }
}
