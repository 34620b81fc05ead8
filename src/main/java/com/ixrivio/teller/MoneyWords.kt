package com.ixrivio.teller

/** The words that say money goes out or comes in, matched on folded text. */
object MoneyWords {
    private fun words(alt: String) = Regex("(?<![\\p{L}])[وف]?(?:$alt)(?![\\p{L}])")

    val rules: List<Pair<Regex, Flow>> = listOf(
        words(Problems.SPEND_VERBS + "|دفع|يدفع|صرف|اشترى|سلفت") to Flow.OUT,
        words(Problems.GOT_VERBS + "|راتب|راتبي|معاش|استلم|قبض|بعت|بعنا") to Flow.IN,
        words("paid|pay|pays|paying|spent|spend|spends|spending|bought|buy|buys|cost|costs|gave|lent|lost|" +
            "donated|transferred|sent") to Flow.OUT,
        words("received|receive|got|get|earned|earn|salary|income|sold|won|refund|refunded|collected|" +
            "deposited|returned|gave\\s+me|paid\\s+me|sent\\s+me|owes\\s+me|lent\\s+me") to Flow.IN,
    )

    /** [s] lowercased without Arabic marks and tatweel, and for each folded char its index in [s]. */
    fun fold(s: String): Pair<String, IntArray> {
        val out = StringBuilder(s.length)
        val at = IntArray(s.length)
        for ((i, ch) in s.withIndex()) {
            if (ch in '\u064B'..'\u0652' || ch == '\u0640') continue
            at[out.length] = i
            out.append(ch.lowercaseChar())
        }
        return out.toString() to at
    }
}
