package ae.aldelor.core

/**
 * The direction a string should be laid out in.
 */
enum class TextDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT;

    companion object {
        /**
         * Dominant-script detection: counts right-to-left letters (Hebrew, Arabic and
         * their presentation forms) against Latin letters and picks the majority.
         */
        fun of(text: String): TextDirection {
            var rtl = 0
            var ltr = 0
            var i = 0
            while (i < text.length) {
                val code = text.codePointAt(i)
                // Advancing by charCount counts a surrogate pair once, not as two halves.
                i += Character.charCount(code)
                when (code) {
                    in 0x0590..0x08FF, in 0xFB1D..0xFDFF, in 0xFE70..0xFEFF -> rtl++
                    in 'A'.code..'Z'.code, in 'a'.code..'z'.code, in 0x00C0..0x024F -> ltr++
                    else -> Unit
                }
            }
            // Ties, including text with no letters at all, fall back to left-to-right.
            return if (rtl > ltr) RIGHT_TO_LEFT else LEFT_TO_RIGHT
        }
    }
}
