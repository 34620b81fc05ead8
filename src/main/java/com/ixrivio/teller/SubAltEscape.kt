/*
 * Escapes the first string of a pair for literal regex matching.
 */
package com.ixrivio.teller

internal object SubAltEscape : (Pair<String, String>) -> CharSequence {
    override fun invoke(it: Pair<String, String>): CharSequence = Regex.escape(it.first)
}
