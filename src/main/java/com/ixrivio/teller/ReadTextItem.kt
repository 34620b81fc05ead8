/*
 * Builds a Found from a regex match, or returns null when capture group 2 does not parse as a
 * value. It keeps the matched substring, its span with an exclusive end, and the surrounding line,
 * and leaves currency and the next field null and the flag false.
 */
package com.ixrivio.teller

import kotlin.text.MatchResult

internal class ReadTextItem(private val text: String) : (MatchResult) -> Found? {
    override fun invoke(m: MatchResult): Found? {
        val v = Numbers.parseValue(m.groupValues[2]) ?: return null
        return Found(
            v, text.substring(m.range.first, m.range.last + 1),
            m.range.first, m.range.last + 1,
            null, null, false,
            Numbers.lineAround(text, m.range.first, m.range.last + 1),
        )
    }
}
