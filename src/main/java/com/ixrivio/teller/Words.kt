/*
 * Turns Arabic and English number-word phrases into digit strings. Regex fragments built from
 * Lexicon word lists find candidate phrases, and arValue and enValue parse each phrase token by
 * token into a Double, returning null when the word order is not accepted. numberSpans runs the
 * phrase rules in a fixed priority order and keeps the first non-overlapping span for each stretch
 * of text. digits writes those spans back padded to the same length and rewrites dual nouns, while
 * sumDigits replaces phrases with space-padded digits without keeping the length. All state is
 * regexes built once, when the object is initialized.
 */
package com.ixrivio.teller

import java.math.BigDecimal

object Words {
    /**
     * Fraction words allowed after a connector in Arabic phrases; fracOf maps the quarter word to
     * 0.25 and the other two to 0.5.
     */
    private const val arFrac = "(?:نصف|نص|ربع)"
    /**
     * Money words are escaped through alt, so any regex metacharacter in a Lexicon entry matches
     * literally.
     */
    private val moneyAr = alt(Lexicon.moneyAr)
    private val moneyEn = alt(Lexicon.moneyEn)
    // a teen-start word only counts when a teen word follows it
    private val arWord = "(?:" + alt(Lexicon.arNumberWords) + "|(?:" +
        alt(Lexicon.arTeenStartWords) + ")(?=\\s+(?:" +
        Lexicon.arTeenWords + ")(?![\\p{L}])))"
    /**
     * Words that may follow a number word without a connector: the scale words plus the teen
     * words.
     */
    private val arTimesWord =
        "(?:" + alt(Lexicon.arTimesWords) + "|" + Lexicon.arTeenWords + ")"
    /**
     * Built by splitting the same pipe-separated string used inside the patterns, so arValue
     * accepts exactly the teen words the regex matched.
     */
    private val TEEN = Lexicon.arTeenWords.split("|").toSet()
    // group 1: optional prefix letter, group 2: the number phrase
    private val arPhrase =
        "(?<![\\p{L}\\p{Nd}])([وفبل]?)(" + arWord + "(?:\\s+" + arTimesWord + ")*" +
            "(?:\\s+و\\s*(?:" + arWord + "|" + arFrac + ")(?:" +
            "\\s+" + arTimesWord + ")*)*" +
            "(?:\\s+(?:إلا|الا)\\s+ربع)?)"
    /**
     * A phrase counts here only when a whole money word follows it; the lookahead rejects a money
     * word that is just the start of a longer word.
     */
    private val arNumberWords =
        Regex(arPhrase + "(?=\\s+(?:" + moneyAr + ")(?![\\p{L}]))")
    /**
     * Any following word qualifies; numberSpans then filters these matches through counted.
     */
    private val arNumberNoun = Regex(arPhrase + "(?=\\s+\\p{L})")
    private val arFracWords =
        Regex("(?<![\\p{L}\\p{Nd}])([وفبل]?)(" + arFrac + ")(?=\\s+(?:" + moneyAr +
            ")(?![\\p{L}]))")
    internal val enWord = "(?:" + alt(Lexicon.enNumberWords) + ")"
    /**
     * The empty group 1 keeps group numbering the same as in the Arabic phrase, so group 2 is
     * always the phrase; the final alternative matches "half a(n)", which enValue returns as 0.5.
     */
    private val enPhrase = "(?<![\\p{L}\\p{Nd}])()((?:an?\\s+)?" + enWord +
        "(?:(?:\\s+and\\s+|\\s*-\\s*|\\s+)(?:" + enWord + "|a\\s+half|a\\s+quarter))*" +
        "|half\\s+an?)"
    /**
     * Unlike the Arabic rule, the money word may follow with no space at all.
     */
    private val enNumberWords = Regex(enPhrase +
        "(?=\\s*(?:" + moneyEn + ")(?![\\p{L}]))", RegexOption.IGNORE_CASE)
    private val enNumberNoun = Regex(enPhrase + "(?=\\s+\\p{L})", RegexOption.IGNORE_CASE)
    /**
     * Group 3 holds the digits, group 4 the Arabic fraction and group 5 the English one, so "3 and
     * a half" before a money word gives 3.5; the lookbehind skips digits that continue a decimal
     * or comma-grouped number.
     */
    private val digitsAndHalf = Regex(
        "(?<![\\p{L}\\p{Nd}.,])()((\\d+)" +
            "\\s*(?:و\\s*(نصف|نص|ربع" +
            ")|and\\s+a\\s+(half|quarter)))(?=\\s+(?:" + moneyAr + "|" + moneyEn +
            ")(?![\\p{L}]))", RegexOption.IGNORE_CASE
    )
    /**
     * These looser variants need only a non-letter after the phrase; sumDigits uses them.
     */
    private val arNumberAnySum = Regex(arPhrase + "(?![\\p{L}])")
    private val enNumberAnySum = Regex(enPhrase + "(?![\\p{L}])", RegexOption.IGNORE_CASE)
    /**
     * True when the text ends with a money word, with only spaces or no-break spaces after it.
     */
    private val moneyEnd = Regex("(?:^|[^\\p{L}])(?:" + moneyAr + ")[\\s\u00A0]*$")
    /**
     * Marks a phrase that starts with a multiplier, so "5 thousand" is not read as a second amount
     * next to the digit.
     */
    private val timesStart = Regex(
        "^(?:k|thousands?|grand|millions?|billions?|hundreds?|" +
            "ألف|الف|آلاف|الاف|ألاف|الآف|" +
            "مليون|ملايين|مليار|مليارات|" +
            "مية|ميه|مئة|مئه|مائة|ماية|ميا|ميت)" +
            "(?![\\p{L}])",
        RegexOption.IGNORE_CASE
    )
    /**
     * Group 1 is an optional prefix letter, group 2 a noun from arDuals, group 3 a stem from
     * arDualsT written with a trailing letter; digits rebuilds the noun from these groups.
     */
    val dual = Regex("(?<![\\p{L}\\p{Nd}])([وفبلك]?)" +
        "(?:(${Lexicon.arDuals})|(${Lexicon.arDualsT})ت)" +
        "(?:ين|ان)(?![\\p{L}])")

    private fun alt(list: List<String>): String =
        list.joinToString("|") { Regex.escape(it) }

    /**
     * Any word other than the quarter words yields 0.5.
     */
    internal fun fracOf(w: String) =
        if (w == "ربع" || w.lowercase() == "quarter") 0.25 else 0.5

    /** Arabic number words → value (1000/1,000,000 act as scales). */
    private fun arValue(p: String): Double? {
        // total holds the amount at thousand scale and above, and scaleA the group below it; for
        // example, a 3 word followed by a 100 word gives scaleA 300, then a connector plus a 50
        // word gives 350, and a 1000 word then moves 350000 into total.
        val tokens = p.trim().split(Regex("\\s+"))
        var total = 0.0
        var scaleA = 0.0   // running sum below the big scale
        // last records the previous token kind (none, ones, other, frac, times) and decides which
        // token may come next.
        var last = "none"
        var i = 0
        // scale is the unit that a fraction refers to: after a thousand, a connector plus the half
        // word adds 500 to total.
        var scale = 1.0
        while (i < tokens.size) {
            var t = tokens[i]
            // a number word may only start the phrase or follow "و"
            var isAnd = i == 0
            // A trailing connector with nothing after it rejects the phrase.
            if (t == "و") {
                i++; if (i >= tokens.size) return null
                t = tokens[i]; isAnd = true
            } else if (i > 0 && t.startsWith("و") && Lexicon.arNumbers[t] == null) {
                // The prefix letter is stripped only when the whole token is not itself a number
                // word, so number words that begin with that letter survive.
                t = t.substring(1); isAnd = true
            }
            // "إلا ربع": a quarter of the current scale less
            if ((t == "إلا" || t == "الا") && tokens.getOrNull(i + 1) == "ربع") {
                // With 3 and a thousand read, total is 3000 and scale 1000, so the quarter-less
                // form gives 2750.
                if (scale >= 1000.0) total -= scale / 4 else scaleA -= scale / 4
                i += 2
                last = "frac"
                continue
            }
            // The first token also counts as following a connector, so the last check rejects a
            // phrase that starts with a fraction.
            if (isAnd && (t == "نص" || t == "نصف" || t == "ربع")) {
                if (last == "none") return null
                val f = fracOf(t) * scale
                if (scale >= 1000.0) total += f else scaleA += f
                i++
                last = "frac"
                continue
            }
            val n = Lexicon.arNumbers[t]
            val teenStart = Lexicon.arTeenStarts[t]
            // A teen-start word followed by a teen word adds 10 plus the start value and resets
            // the fraction unit to 1.
            if (isAnd && n == null && teenStart != null) {
                val next = tokens.getOrNull(i + 1)
                if (next != null && next in TEEN) {
                    scaleA += 10 + teenStart
                    i += 2
                    last = "other"
                    scale = 1.0
                    continue
                }
            }
            if (isAnd && n != null) {
                // Words of 1000 or more add straight to total without multiplying the running
                // group.
                if (n >= 1000.0) {
                    total += n
                    scale = if (n >= 1e6) 1e6 else 1000.0
                } else {
                    scaleA += n
                    scale = if (n >= 100.0) 100.0 else 1.0
                }
                // Marking a value below 10 as ones lets a following teen word add 10 to it.
                last = if (n < 10.0) "ones" else "other"
                i++
            } else {
                // Two number words side by side with no connector between them reject the phrase.
                if (isAnd) return null
                // A ones value of 3 followed by a teen word becomes 13.
                if (t in TEEN && last == "ones") {
                    scaleA += 10.0
                    i++
                    last = "other"
                } else {
                    val times = Lexicon.arTimes[t]
                    if (times == null || last == "frac") return null
                    if (times == 100.0) {
                        // Only a running group from 1 to 9 can take the hundred multiplier: 3
                        // becomes 300, and 30 is rejected.
                        if (!(scaleA >= 1.0 && scaleA < 10.0)) return null
                        scaleA *= 100.0
                        scale = 100.0
                    } else {
                        // A bare thousand counts as one thousand; the group moves into total and
                        // resets, so later words build the next lower group.
                        if (scaleA == 0.0) scaleA = 1.0
                        total += scaleA * times
                        scale = times
                        scaleA = 0.0
                    }
                    i++
                    last = "times"
                }
            }
        }
        return total + scaleA
    }

    /** English multiplicative morphology — "one hundred / a thousand". */
    private fun enValue(p: String): Double? {
        // Lowercasing first lets phrases matched case-insensitively parse; hyphens split like
        // spaces, so "twenty-five" gives two tokens.
        val tokens = p.lowercase().split(Regex("[\\s-]+")).filter { it.isNotEmpty() }
        if (tokens.firstOrNull() == "half") return 0.5
        // multiPending holds the last multiplier; it is the unit for fractions and rejects a scale
        // that is not larger than the previous one.
        var total = 0.0; var scaleA = 0.0; var multiPending = 1.0
        var last = "none"; var i = 0
        while (i < tokens.size) {
            val t = tokens[i]
            if (t == "and") { i++; continue }
            // "a"/"an" before a multiplier counts as one; after "and" before half/quarter it is a fraction
            if (t == "a" || t == "an") {
                val f = tokens.getOrNull(i + 1)
                // After "two hundred", multiPending is 100 and "and a half" adds 50; after
                // "three", it adds 0.5 to give 3.5.
                if ((f == "half" || f == "quarter") && tokens.getOrNull(i - 1) == "and") {
                    val ff = fracOf(f!!) * multiPending
                    if (multiPending >= 1e3) total += ff else scaleA += ff
                    last="frac"; i += 2; continue
                }
                // "a thousand" sets the group to one; an article anywhere else is skipped without
                // effect.
                if (f != null && Lexicon.enTimes[f] != null && last=="none") { last="ones"; scaleA=1.0 }
                i++; continue
            }
            val n = Lexicon.enNumbers[t]
            val times = Lexicon.enTimes[t]
            if (n != null) {
                val cls = if (n < 10) "ones" else if (n < 20) "teen" else "tens"
                // After tens only a ones word may follow: "twenty five" gives 25, while "five
                // twenty" and "twenty thirty" return null.
                if (last == "none" || last == "hundred" || last == "scale" ||
                    (last == "tens" && cls == "ones")) { scaleA += n; last = cls; i++; multiPending = 1.0 }
                else return null
            } else if (times != null) {
                // "hundred hundred" and "million thousand" are rejected, but "one hundred
                // thousand" passes, because the group of 100 times 1000 gives 100000.
                if (last == "hundred" && times == 100.0 || last == "scale" && times <= multiPending) return null
                if (times == 100.0) {
                    if (scaleA == 0.0) scaleA = 1.0
                    scaleA *= 100.0; multiPending = 100.0; last = "hundred"; i++
                } else {
                    if (scaleA == 0.0) scaleA = 1.0
                    total += scaleA * times; scaleA = 0.0; multiPending = times; last = "scale"; i++
                }
            } else return null
        }
        // A phrase made only of articles or "and" leaves last at none and yields null.
        return if (last != "none") total + scaleA else null
    }

    /**
     * 2.5 gives "2.5" and 3000.0 gives "3000", with no exponent or trailing ".0".
     */
    private fun digitsText(v: Double): String =
        BigDecimal(v).stripTrailingZeros().toPlainString()

    /** Replaces zero words and number-word phrases with their digits. */
    fun sumDigits(t0: String): String {
        // No-break spaces are normalized before matching, and because each replacement is padded
        // with spaces, the output length differs from the input.
        val s = SumRules.zero.replace(t0.replace('\u00a0', ' '), " 0 ")
        // Arabic phrases are replaced first and English ones in the result; a match whose value is
        // null stays unchanged.
        val s1 = arNumberAnySum.replace(s) { m ->
            arValue(m.groupValues[2])?.let { " " + digitsText(it) + " " } ?: m.value
        }
        return enNumberAnySum.replace(s1) { m ->
            enValue(m.groupValues[2])?.let { " " + digitsText(it) + " " } ?: m.value
        }
    }

    /** Start, end and digit text of each number-words span, in text order. */
    fun numberSpans(s: String): List<Triple<Int, Int, String>> {
        // a number before a plain noun counts only if it is several words or 11..99
        fun counted(value: Double, raw: String): Boolean =
            Regex("\\s").containsMatchIn(raw.trim()) || value >= 11.0 && value <= 99.0

        val list = ArrayList<Triple<Int, Int, String>>()
        // The list order is the priority: money-context rules come before noun rules, and the
        // overlap check keeps whichever span was accepted first.
        val rules = listOf<Pair<Regex, (MatchResult) -> Double?>>(
            arNumberWords to { m -> arValue(m.groupValues[2]) },
            enNumberWords to { m -> enValue(m.groupValues[2]) },
            arFracWords to { m -> fracOf(m.groupValues[2]) },
            digitsAndHalf to { m ->
                m.groupValues[3].toDouble() + fracOf(m.groupValues[4].ifEmpty { m.groupValues[5] })
            },
            arNumberNoun to { m ->
                arValue(m.groupValues[2])?.takeIf { counted(it, m.groupValues[2]) }
            },
            enNumberNoun to { m ->
                enValue(m.groupValues[2])?.takeIf { counted(it, m.groupValues[2]) }
            }
        )
        for ((regex, value) in rules) {
            for (m in regex.findAll(s)) {
                val v = value(m) ?: continue
                // Null or non-positive values are dropped without a span.
                if (v <= 0.0) continue
                // before looks back up to 24 characters for a money word; near looks back 4
                // characters for a digit.
                val before = s.substring(maxOf(0, m.range.first - 24), m.range.first)
                val near = s.substring(maxOf(0, m.range.first - 4), m.range.first)
                // skip multipliers and fractions that belong to a preceding digit amount
                if (Regex("\\p{Nd}[\\s\u00A0]*$").containsMatchIn(near) &&
                    (timesStart.containsMatchIn(m.groupValues[2]) || regex == arFracWords) ||
                    regex == arFracWords && m.groupValues[1] == "و" &&
                    moneyEnd.containsMatchIn(before)
                ) continue
                // The words in one are skipped when a money word ends just before them.
                if (regex == arNumberWords) {
                    val one = setOf("واحد", "واحدة", "وحدة", "احد", "أحد")
                    if (m.groupValues[1] + m.groupValues[2] in one &&
                        moneyEnd.containsMatchIn(before)
                    ) continue
                }
                // The start skips the prefix letter, so that letter stays in the text.
                val start = m.range.first + m.groupValues[1].length
                var end = m.range.last + 1
                val text = digitsText(v)
                // digits longer than the words may take one following space
                if (text.length > end - start) {
                    if (end >= s.length || s[end] != ' ') continue
                    if (text.length != m.range.last + 2 - start) continue
                    end = m.range.last + 2
                }
                // A span overlapping one already kept is dropped.
                if (list.any { start < it.second && it.first < end }) continue
                list.add(Triple(start, end, text))
            }
        }
        // Rules append out of text order, so the list is sorted by start.
        return list.sortedBy { it.first }
    }

    /** Replaces number words with digits, keeping the text length. */
    fun digits(s: String): String {
        // Each span is replaced by digits padded to its own width, so the indices of later spans
        // stay valid.
        val d = StringBuilder(s)
        for (p in numberSpans(s))
            d.replace(p.first, p.second, p.third.padStart(p.second - p.first, ' '))
        // A dual keeps its length too: two suffix letters become "2 ", and the stem form trades
        // its letter plus suffix for "2 " plus the final letter.
        return dual.replace(d.toString()) { m ->
            val noun = m.groupValues[2].ifEmpty { m.groupValues[3] + "ة" }
            m.groupValues[1] + "2 " + noun
        }
    }

    /** Raw index ranges (start, end) of duals and number words. */
    fun spans(text: String): List<Pair<Int, Int>> {
        // Dual ranges are measured on the raw text and simply listed before the number spans,
        // without merging any overlaps.
        val duals = dual.findAll(text).map { it.range.first to it.range.last + 1 }.toList()
        return duals + numberSpans(text).map { it.first to it.second }
    }
}
