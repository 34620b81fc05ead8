package ae.aldelor.ui

import ae.aldelor.core.Translate
import android.speech.tts.TextToSpeech
import java.util.Locale

/** Reads a piece of text aloud in one chosen language, and complains instead when the
 *  engine is not ready yet or the phone has no voice for that language. */
internal class Speaker(
    private val engine: TextToSpeech,
    private val ready: () -> Boolean,
) {
    fun say(text: String, code: String, complain: (String) -> Unit) {
        val spoken = text.trim()
        // Blank text returns quietly, before the readiness check, so it never triggers a
        // complaint.
        if (spoken.isEmpty()) return
        if (!ready()) { complain("Speech is still starting up"); return }

        // The language is set on every call; QUEUE_FLUSH below cuts off anything still being
        // spoken.
        when (engine.setLanguage(Locale.forLanguageTag(code))) {
            TextToSpeech.LANG_MISSING_DATA, TextToSpeech.LANG_NOT_SUPPORTED ->
                complain("This phone has no ${Translate.name(code)} voice installed")
            else -> engine.speak(spoken, TextToSpeech.QUEUE_FLUSH, null, "aldelor")
        }
    }

    fun shutdown() = engine.shutdown()
}
