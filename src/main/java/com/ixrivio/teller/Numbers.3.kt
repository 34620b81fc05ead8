package com.ixrivio.teller

object Numbers {
    // ---- normalisers --------------------------------------------------------

    private fun normalise(s: String): String = Words.digits(mapChars(s))

    // Maps Arabic and Persian digits and punctuation to their ASCII forms and
    // turns the narrow and thin spaces into a no-break space.
    private fun mapChars(s: String): String {
        // Every input char yields exactly one output char, so offsets found in the mapped text
        // stay valid in the original.
        val out = StringBuilder(s.length)
        for (ch in s) {
            val c = ch.code
            out.append(
                when {
                    // Subtracting the block start and adding 48 gives the ASCII digit, so U+0663
                    // becomes '3'.
                    c in 0x0660..0x0669 -> (c - 0x0660 + 48).toChar() // Arabic digits
                    c in 0x06F0..0x06F9 -> (c - 0x06F0 + 48).toChar() // Persian digits
                    ch == '٫' -> '.' // Arabic decimal separator
                    ch == '٬' -> ',' // Arabic thousands separator
                    ch == '٪' -> '%'
                    ch == '−' || ch == '–' -> '-'
                    // All three spaces collapse to one kind, so later patterns need to match only
                    // the no-break space.
                    ch == '\u00A0' || ch == '\u202F' || ch == '\u2009' -> '\u00A0'
                    else -> ch
                },
            )
        }
        return out.toString()
    }

    // True when a label candidate holds only label-legal words: no asking,
    // no purchase, change, money or measure cue.
    private fun isLabel(words: String): Boolean = words.split(Regex("[\\s\u00a0]+")).none { t ->
        notLabelWord.matches(t) ||
            t.lowercase() in Problems.askWords ||
            Problems.purchase.matches(t) ||
            Problems.changeCue.matches(t) ||
            Problems.isMoneyWord(t) ||
            Problems.isMeasure(t)
    }

    // ---- currencies (lexicon) ---------------------------------------------

    private val currencyNames: List<CurrencyWord> = Lexicon.currencies
    internal val currencyAlt: String = currencyNames.joinToString("|") { Regex.escape(it.word) }

    // Words that never belong to a label.
    private val notLabelWord: Regex

    internal fun currencyCode(word: String): String? = currencyEntry(word)?.code

    // The family a currency word belongs to ("" or no hit: none).
    private fun currencyFamily(w: String): String? = currencyEntry(w)?.family?.takeIf { it.isNotEmpty() }

    private fun currencyEntry(word: String): CurrencyWord? {
        // A trailing dot is ignored, so a word at a sentence end or an abbreviation still matches.
        val n = word.trim().trimEnd('.')
        // Exact entries compare case-sensitively and the rest ignore case. The first entry in
        // lexicon order wins.
        return currencyNames.find { if (it.exact) it.word == n else it.word.equals(n, ignoreCase = true) }
    }

    internal val subAfter: Regex

    /** (rate per unit, ISO code) for one named subunit, preferring the rate for [main]. */
    internal fun subPer(word: String, main: String?): Pair<Int, String>? {
        val w = word.trim().lowercase()
        val entry = Lexicon.subunits.firstOrNull { e -> e.first.lowercase() == w } ?: return null
        val parts = entry.second.split(" ").map {
            // Entries look like "CODE:rate CODE:rate". The split is at the last colon, and a rate
            // that is not a number makes toInt throw.
            val i = it.lastIndexOf(':')
            it.substring(0, i) to it.substring(i + 1).toInt()
        }
        // Falls back to the first pair when main is null or not listed.
        val hit = parts.firstOrNull { it.first == main } ?: parts[0]
        // The rate comes first and the code second, the reverse of the parsed pair.
        return hit.second to hit.first
    }

    internal val forPrice: Regex

    private val currencyAll: Regex
    private val coinAll: Regex

    /**
     * The ISO currency a text names: the most frequent code among recognised
     * names, ties falling to the first named. Without any name a subunit word
     * decides; null when there is none either.
     */
    internal fun textCurrency(t: String): String? {
        val hits = currencyAll.findAll(t).mapNotNull {
            val e = currencyEntry(it.groupValues[1]) ?: return@mapNotNull null
            // A "pound" followed by "of" or preceded by "a/per/each/every/the"
            // is a weight, not money: "a pound of meat".
            val end = it.range.last + 1
            // Assumes group 1 ends where the whole match ends.
            val start = end - it.groupValues[1].length
            if (Regex("^pounds?$", RegexOption.IGNORE_CASE).matches(it.groupValues[1]) &&
                (
                    Regex("^\\s+of(?![\\p{L}])", RegexOption.IGNORE_CASE).containsMatchIn(t.substring(end)) ||
                        Regex("(?:^|[^\\p{L}])(?:a|per|each|every|the)\\s+$", RegexOption.IGNORE_CASE)
                            .containsMatchIn(t.substring(maxOf(0, start - 8), start))
                    )
            ) {
                return@mapNotNull null
            }
            e
        }.toList()
        return if (hits.isEmpty()) {
            // With no main currency given, the first listed pair of the subunit decides the code.
            coinAll.find(t)?.let { subPer(it.groupValues[1], null)?.second }
        } else {
            val codes = hits.map { e ->
                // A family word resolves to the one specific currency of its
                // family that was also named; otherwise it keeps its own code.
                if (e.family.isEmpty()) {
                    e.code
                } else {
                    val words = e.family.split(" ")
                    val specific = hits.filter { h ->
                        h.family.isEmpty() && words.any { it == h.code }
                    }.map { it.code }.distinct()
                    // A family word plus one named member counts as that member. With two
                    // different members named, it keeps its own code.
                    if (specific.size == 1) specific[0] else e.code
                }
            }
            val counts = codes.groupingBy { it }.eachCount()
            val m = counts.values.max()
            // With a tied count, the code that appears earliest in the text wins. The max is safe
            // because hits is not empty here.
            codes.first { counts[it] == m }
        }
    }

    // ---- money flow around a number ---------------------------------------

    private val flowWords: List<Pair<Regex, Flow>>

    private fun flowBefore(t: String, pos: Int): Flow = flowAt(t, pos).first

    // The flow cue nearest before pos within its sentence, and where the text
    // after that cue begins in t (-1 without a cue).
    private fun flowAt(t: String, pos: Int): Pair<Flow, Int> {
        var scopeStart = 0
        for (i in pos - 1 downTo 0) {
            // A dot between digits ("3.145") is a decimal point, not a stop.
            if (t[i] in "\n.!?;\u061b") {
                if (t[i] == '.' && i > 0 && t[i - 1].isDigit() && i + 1 < t.length && t[i + 1].isDigit()) continue
                scopeStart = i + 1
                break
            }
        }
        val (clause, starts) = MoneyWords.fold(t.substring(scopeStart, pos))
        val ms = flowWords
        var flow = Flow.NONE
        var bestEnd = -1
        var bestLen = 0
        for ((re, f) in ms) {
            for (m in re.findAll(clause)) {
                val end = m.range.last + 1
                val len = m.value.length
                // The cue ending latest wins. On equal ends the longer match wins, so a longer
                // phrase beats a shorter one inside it.
                if (end > bestEnd || (end == bestEnd && len > bestLen)) {
                    bestEnd = end
                    bestLen = len
                    flow = f
                }
            }
        }
        // A price phrase right before the number means money going out,
        // unless the clause says something was sold.
        val recent = t.substring(maxOf(scopeStart, pos - 8), pos)
        if (forPrice.containsMatchIn(recent) &&
            !Problems.soldIt.containsMatchIn(t.substring(scopeStart, pos))
        ) {
            flow = Flow.OUT
        }
        // Map the end of the latest matched cue back into t.
        val start = if (bestEnd <= 0) -1 else scopeStart + starts[bestEnd - 1] + 1
        return flow to start
    }

    private fun flowOf(t: String, ph: Phrase): Flow = when {
        ph.kind == "split" -> Flow.OUT
        // Per-item prices: a sale verb just before them means money coming in.
        ph.kind == "each" -> if (Regex("(?:sold|sell|selling|بعت|بعنا|نبيع|بيع)\\s*\\S*\\s*$", RegexOption.IGNORE_CASE)
                .containsMatchIn(t.substring(maxOf(0, ph.start - 30), ph.start))
            ) {
                Flow.IN
            } else {
                Flow.OUT
            }
        else -> flowBefore(t, ph.start)
    }
}
