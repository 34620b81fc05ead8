package ae.aldelor.core

/** The outcome of a translation request. */
sealed class TranslationResult {
    data class Translated(
        val text: String,
        /** The detected source language code, when reported. */
        val detected: String?,
        /** "Google Translate" or "MyMemory". */
        val provider: String,
    ) : TranslationResult()

    data class Failed(val message: String) : TranslationResult()

    /**
     * Null for Failed, so a failure message is never taken for translated text.
     */
    val textOrNull: String?
        get() = (this as? Translated)?.text
}
