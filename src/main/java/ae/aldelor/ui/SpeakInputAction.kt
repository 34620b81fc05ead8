/*
 * Reads the input text and source language when clicked, not when built, so each press speaks the
 * current text; the speaker's messages reach the flash through ShowFlashCallback.
 */
package ae.aldelor.ui

import ae.aldelor.core.TranslationLanguage

import androidx.compose.runtime.MutableState

// Speaks the input text in the selected source language.
internal class SpeakInputAction(
    private val speaker: Speaker,
    private val input: MutableState<String>,
    private val from: MutableState<TranslationLanguage>,
    private val showFlash: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        speaker.say(input.value, from.value.code, ShowFlashCallback(showFlash))
    }
}
