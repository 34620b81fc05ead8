package ae.aldelor.core

import java.util.Locale

/** A language chip. */
data class TranslationLanguage(
    val code: String,
    val name: String,
    /** The language's own name. */
    val nativeName: String,
    /** Right-to-left script. */
    val rightToLeft: Boolean = false,
) {
    /** What a chip shows: the English name, plus the endonym where they differ
     *  — or the Arabic name, when Arabic names are enabled. "Arabic" becomes
     *  "Arabic — العربية"; "Japanese" becomes "Japanese — 日本語";
     *  "Filipino" stays "Filipino". */
    val label: String
        get() {
            // Detect is skipped, so it keeps its English label.
            if (CalendarKit.arabicNames && code != "auto") {
                val ar = Locale.forLanguageTag(code)
                    .getDisplayLanguage(Locale("ar"))
                // An empty result or the bare code means Java has no Arabic name, so the English
                // label is used.
                if (ar.isNotEmpty() && ar != code) {
                    return if (nativeName.isEmpty() || nativeName == ar) ar else "$ar — $nativeName"
                }
            }
            return if (nativeName.isEmpty() || nativeName == name) name else "$name — $nativeName"
        }
}
