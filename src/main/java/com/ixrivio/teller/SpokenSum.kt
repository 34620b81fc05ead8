package com.ixrivio.teller

/** Reads a dictated line of sums into the bare expression the
 *  calculator reads. */
object SpokenSum {
    private val number = Regex("""\d+(?:\.\d+)?""")
    fun read(text: String): String {
        var s = SumRules.joined.replace(text, " ")
        // spoken commands before any stripping
        for ((re, out) in SumRules.commands) s = re.replace(s, out)
        // each match becomes its first group followed by every
        // number in its second group, all joined with " + "
        for (r in SumRules.all)
            // A match with groups "5" and "3 and 4.5" becomes "5 + 3 + 4.5"; a second group
            // holding no numbers leaves only the first.
            s = r.replace(s) {
                (listOf(it.groupValues[1]) +
                    number.findAll(it.groupValues[2])
                        .map { n -> n.value })
                    .joinToString(" + ")
            }
        // speech-to-text spells the symbols out
        for ((r, op) in SumRules.words)
            // Spaces around the operator keep it apart from neighbouring digits.
            s = r.replace(s) { " $op " }
        // percent forms into percent notation, then fillers and
        // punctuation go, and a trailing "=" is dropped
        s = SumRules.percentAfter.replace(s, "% ")
        s = SumRules.percentOf.replace(s, "% * ")
        s = SumRules.fillers.replace(s, " ")
        s = SumRules.punct.replace(s, " ")
        return s.replace(Regex("=\\s*$"), " ")
    }
}
