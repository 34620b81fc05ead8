package ae.aldelor.core

/**
 * Line-break separators a note can carry: LF and CR, vertical tab (U+000B),
 * form feed (U+000C), NEL (U+0085), LS (U+2028) and PS (U+2029).
 */
private val LINE_BREAK =
    Regex("[\\n\\u000B\\u000C\\r\\u0085\\u2028\\u2029]")

/** The trimmed, non-empty lines of note text. */
internal fun String.nonEmptyLines(): List<String> =
    split(LINE_BREAK).map(String::trim).filter(String::isNotEmpty)

/** Number of whitespace-delimited words, counted in a single pass. */
internal fun String.countWords(): Int {
    var words = 0
    var inWord = false
    for (c in this) {
        val whitespace = c.isWhitespace()
        // A word is counted at each non-whitespace character that starts a run, so "  a  bc "
        // gives 2 and a blank string gives 0.
        if (!whitespace && !inWord) words++
        inWord = !whitespace
    }
    return words
}
