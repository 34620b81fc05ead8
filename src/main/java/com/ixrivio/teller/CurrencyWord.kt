package com.ixrivio.teller

/** One currency word of the lexicon: its ISO code, the codes of its family ("" for none), and
 *  whether it compares case-sensitively. */
data class CurrencyWord(val word: String, val code: String, val family: String, val exact: Boolean)
