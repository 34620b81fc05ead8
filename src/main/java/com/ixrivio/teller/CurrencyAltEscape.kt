/*
 * Maps a CurrencyWord to its word, regex-escaped to match literally.
 */
package com.ixrivio.teller

internal object CurrencyAltEscape : (CurrencyWord) -> CharSequence {
    override fun invoke(w: CurrencyWord): CharSequence = Regex.escape(w.word)
}
