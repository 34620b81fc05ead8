/*
 * Keeps a fixed catalogue of languages and a separate detect entry, and resolves codes against
 * them. sources puts detect ahead of the catalogue. language checks detect's code exactly first,
 * then matches catalogue codes ignoring case. name builds display text on top of language and
 * falls back to the code it was given.
 */
package ae.aldelor.core

/** The language catalogue and lookups. */
object Translate {
    /** The "detect" source pseudo-language. */
    val detect = TranslationLanguage("auto", "Detect language", "")

    /**
     * The order of this list carries into sources after detect. zh-CN is the only entry with a
     * region tag, so a lookup of "zh" alone finds nothing.
     */
    val languages = listOf(
        TranslationLanguage("en", "English", "English"),
        TranslationLanguage("ar", "Arabic", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", rightToLeft = true),
        TranslationLanguage("fr", "French", "Fran\u00e7ais"),
        TranslationLanguage("de", "German", "Deutsch"),
        TranslationLanguage("he", "Hebrew", "\u05e2\u05d1\u05e8\u05d9\u05ea", rightToLeft = true),
        TranslationLanguage("es", "Spanish", "Espa\u00f1ol"),
        TranslationLanguage("it", "Italian", "Italiano"),
        TranslationLanguage("nl", "Dutch", "Nederlands"),
        TranslationLanguage("pt", "Portuguese", "Portugu\u00eas"),
        TranslationLanguage("ru", "Russian", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"),
        TranslationLanguage("tr", "Turkish", "T\u00fcrk\u00e7e"),
        TranslationLanguage("fa", "Persian", "\u0641\u0627\u0631\u0633\u06cc", rightToLeft = true),
        TranslationLanguage("ur", "Urdu", "\u0627\u0631\u062f\u0648", rightToLeft = true),
        TranslationLanguage("hi", "Hindi", "\u0939\u093f\u0928\u094d\u0926\u0940"),
        TranslationLanguage("zh-CN", "Chinese", "\u4e2d\u6587"),
        TranslationLanguage("ja", "Japanese", "\u65e5\u672c\u8a9e"),
        TranslationLanguage("ko", "Korean", "\ud55c\uad6d\uc5b4"),
        TranslationLanguage("el", "Greek", "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac"),
        TranslationLanguage("pl", "Polish", "Polski"),
        TranslationLanguage("uk", "Ukrainian", "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430"),
        TranslationLanguage("id", "Indonesian", "Indonesia"),
        TranslationLanguage("ms", "Malay", "Melayu"),
        TranslationLanguage("sw", "Swahili", "Kiswahili"),
        TranslationLanguage("tl", "Filipino", "Filipino"),
    )

    /** Every source language, with detect first. */
    val sources: List<TranslationLanguage> = listOf(detect) + languages

    /**
     * Detect's code is compared with case, so "AUTO" falls through to the catalogue and returns
     * null.
     */
    fun language(code: String): TranslationLanguage? =
        if (code == detect.code) detect else languages.firstOrNull { it.code.equals(code, ignoreCase = true) }

    fun name(code: String?): String {
        // A null or empty code gives the fixed text "unknown" without any lookup.
        if (code.isNullOrEmpty()) return "unknown"
        // An unmatched code is returned as given; for example, "xx" yields "xx", and "AUTO" yields
        // "AUTO" because language misses it.
        return language(code)?.name ?: code
    }
}
