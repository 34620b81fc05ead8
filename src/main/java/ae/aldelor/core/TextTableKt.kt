@file:JvmName("TextTableKt")

package ae.aldelor.core

internal val SPACE_CHARACTER = Regex("[\\t\\u000B\\u000C\\p{Zs}]")

// Whitespace or a space separator, but never a line break.
private fun Char.isSpaceLike(): Boolean =
    this != '\n' && this != '\r' && (isWhitespace() || Character.getType(this) == 12)

/**
 * Type 12 is Character.SPACE_SEPARATOR, which adds no-break spaces that isWhitespace skips. Line
 * breaks at either end are kept.
 */
internal fun String.trimSpaces(): String {
    var first = 0
    var last = length
    while (first < last && this[first].isSpaceLike()) first++
    while (last > first && this[last - 1].isSpaceLike()) last--
    return substring(first, last)
}

/**
 * Strips only line-break characters, so spaces at the ends survive.
 */
internal fun String.trimNewlines(): String = trim {
    it == '\n' || it == '\r' || it == '\u000B' || it == '\u000C' ||
        it == '\u0085' || it == '\u2028' || it == '\u2029'
}

/** Numeric value 0–9 of a digit character; null for letters and anything else. */
internal fun Char.asDigit(): Int? =
    Character.getNumericValue(this).takeIf { it in 0..9 && !isLetter() }

/**
 * "\r\n" must go first, or it would become two newlines.
 */
internal fun String.unifyNewlines(): String = replace("\r\n", "\n").replace("\r", "\n")
