package com.ixrivio.teller

import java.math.BigDecimal
import java.math.RoundingMode

object Problems {

    private val currencyStems: Set<String>
    private val CURW: String
    private val PREFIX: String
    private val spendVerb: Regex
    private val spendAll: Regex
    private val gotVerb: Regex
    private val paidRules: List<Regex>
    private val noteWords: Set<String>
    private val linkWord: Regex
    private val nextClause: Regex
    private val enDef: Regex

    private class Hit(val word: String?, val value: BigDecimal, val start: Int,
                      val end: Int, val strict: Boolean = false)

    /** Is [w] a money word, directly or after a leading Arabic particle/article? */
    private fun moneyForm(w: String): Boolean {
        val s = w.lowercase()
        if (s in Lexicon.moneySet) return true
        /**
         * The remainder must keep at least three letters, so a short word that merely starts with
         * a particle is not read as a money word.
         */
        return listOf("بال", "وال", "فال", "لل", "ال", "و", "ف", "ب").any {
            s.startsWith(it) && s.length - it.length >= 3 && s.substring(it.length) in Lexicon.moneySet
        }
    }

    internal fun isMoneyWord(w0: String): Boolean {
        // Trailing Arabic diacritics are stripped first, and the lookups are retried without a
        // final alif.
        val w = w0.replace(Regex("[\u064B-\u0652]+$"), "")
        val bare = w.removeSuffix("ا")
        return stem(w) in currencyStems || Numbers.currencyCode(w) != null ||
            stem(bare) in currencyStems || Numbers.currencyCode(bare) != null ||
            moneyForm(w) || moneyForm(bare)
    }

    private fun alt(list: List<String>) = list.joinToString("|") {
        // The article's alif becomes optional, so the pattern still matches when the alif is
        // dropped after a prefix.
        it.replace("\u0627\u0644", "\u0627?\u0644")
    }

    private val SUBW: String

    private fun coinValue(n: String, word: String, ctx: String?): BigDecimal? {
        val div = Numbers.subPer(word.replace(Regex("[\u064B-\u0652]+$"), ""), ctx) ?: return null
        // Converts a subunit count to main units at 10 decimals. For example, 50 at 100 per unit
        // gives 0.5. Returns null when the word is not a subunit in this currency context.
        return BigDecimal(n).divide(BigDecimal(div.first), 10, RoundingMode.HALF_UP)
    }

    /** Value of a money string: a number with an optional prefix, a fraction word before the currency,
     *  a bare currency word (one), or bare subunit coins, plus a trailing fraction or subunit part.
     *  null if there's no amount. */
    private fun moneyValue(str: String, ctx: String? = null): BigDecimal? {
        val s = str.trim()
        // Bare coins are tried first. Otherwise the number branch would read "50" of "50 cents" as
        // 50 whole units.
        Regex("^(\\d+(?:\\.\\d+)?)\\s*($SUBW)$", RegexOption.IGNORE_CASE).find(s)?.let {
            return coinValue(it.groupValues[1], it.groupValues[2], ctx)   // bare coins
        }
        Regex("^(نصف|نص|ربع|ثلث)\\s+$CURW", RegexOption.IGNORE_CASE).find(s)?.let {
            // The `!!` requires FRAC to hold every word in this alternation.
            val (p, q) = FRAC[it.groupValues[1]]!!; return div(p, q)      // نص دولار
        }
        // A leading number, optionally after a prefix, is the base. A bare leading currency word
        // counts as one.
        var pre = Regex("^(?:$PREFIX\\s?)?(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE)
            .find(s)?.let { BigDecimal(it.groupValues[1]) }
            ?: if (Regex("^$CURW", RegexOption.IGNORE_CASE).containsMatchIn(s))
                BigDecimal.ONE else null
        pre?.let { base ->
            var v = base
            // A trailing "and half/quarter" is added to the base, e.g. ريال ونصف is 1 plus the
            // half fraction.
            Regex("و\\s*(نصف|نص|ربع)$", RegexOption.IGNORE_CASE).find(s)
                ?.let { val (p, q) = FRAC[it.groupValues[1]]!!; v = v.add(div(p, q)) }        // ريال ونصف
            Regex("(?:و|and)\\s*(\\d+(?:\\.\\d+)?)\\s*($SUBW)$", RegexOption.IGNORE_CASE).find(s)
                ?.let { m -> coinValue(m.groupValues[1], m.groupValues[2], ctx)?.let { v = v.add(it) } }
            return v
        }
        return null
    }

    private val measureWords: Set<String>
    internal fun isMeasure(w: String) = w.lowercase() in measureWords ||
        w.lowercase().replace(Regex("^(?:بال|وال|لل|ال)"), "") in measureWords

    private val unitAfterAr: Regex
    private val unitBeforeAr: Regex
    private val unitAfterEn: Regex
    private val unitBeforeEn: Regex

    private val priceListAr: Regex

    /** Is the price preceded by the got-verb with no spend word right before it? */
    internal fun gotBefore(t: String, start: Int, prev: Int): Boolean {
        // A price cue in the last 8 characters before the amount rules out the got reading.
        if (Numbers.forPrice.containsMatchIn(t.substring(prev, start).takeLast(8))) return false
        // Compares where the last got-verb and the last spend word end. A missing spend word
        // counts as -1, so any got-verb wins.
        val got = gotVerb.findAll(t.substring(prev, start)).maxOfOrNull { it.range.last + 1 } ?: return false
        val spent = spendAll.findAll(t.substring(prev, start)).maxOfOrNull { it.range.last + 1 } ?: -1
        return got > spent
    }

    private val unsupported: Regex
    internal val soldIt: Regex
    private val profitCue: Regex
    private val perCue: Regex
    private val arDef: Regex
    private val refCue: Regex

    private fun div(a: Int, b: Int): BigDecimal =
        BigDecimal(a).divide(BigDecimal(b), 10, RoundingMode.HALF_UP)
    private val FRAC: Map<String, Pair<Int, Int>>

    /** Problem types this parser doesn't handle. */
    private fun unsupportedIn(t: String): Boolean = unsupported.containsMatchIn(t) ||
        (profitCue.containsMatchIn(t) && (soldIt.containsMatchIn(t) || perCue.containsMatchIn(t) || arDef.containsMatchIn(t) || refCue.containsMatchIn(t)))

    /** Per-unit prices mentioned in the problem, sorted by position. Each:
        unit word (null = none), price-per-one value, span, and strength
        (price-list lines are strict). */
    private fun perUnitHits(t: String): List<Hit> {
        val ctx = Numbers.textCurrency(t)
        val raw = ArrayList<Triple<String?, String, IntRange>>()
        val weak = HashSet<Int>()
        for (m in unitAfterAr.findAll(t))
            // Groups are tried in order. A match only in group 5 is recorded as the unit "واحد".
            raw.add(Triple((m.groupValues[2].takeIf { it.isNotEmpty() }
                ?: m.groupValues[3].takeIf { it.isNotEmpty() }
                ?: m.groupValues[4].takeIf { it.isNotEmpty() }
                ?: m.groupValues[5].takeIf { it.isNotEmpty() }?.let { "واحد" }), m.groupValues[1], m.range))
        for (m in unitBeforeAr.findAll(t))
            raw.add(Triple(m.groupValues[1].takeIf { it.isNotEmpty() }
                ?: m.groupValues[2].takeIf { it.isNotEmpty() }, m.groupValues[3], m.range))
        for (m in unitAfterEn.findAll(t))
            raw.add(Triple(m.groupValues[2].takeIf { it.isNotEmpty() }
                ?: m.groupValues[3].takeIf { it.isNotEmpty() }, m.groupValues[1], m.range))
        for (m in unitBeforeEn.findAll(t))
            raw.add(Triple(null, m.groupValues[1], m.range))
        for (m in priceListAr.findAll(t)) {
            // Price-list lines labelled with a spend verb are not unit prices.
            if (spendVerb.matches(m.groupValues[1])) continue
            // Records the index before adding, so it equals the raw index used in mapIndexed
            // below.
            weak.add(raw.size)
            // The span starts at the amount, not at the label.
            raw.add(Triple(m.groupValues[1], m.groupValues[2], m.groups[2]!!.range.first..m.range.last))
        }
        return raw.mapIndexedNotNull { i, (unit, mStr, span) ->
            val v = moneyValue(mStr, ctx) ?: return@mapIndexedNotNull null
            Hit(unit, v, span.first, span.last + 1, i in weak)
        }.sortedBy { it.start }
    }

    private val subjectNext: Regex

    internal val changeCue: Regex
    internal val purchase: Regex

    /** Does the word right after [e] fit a paid amount: a money, note or link word, or,
        when [paying], a change cue or a following clause? */
    internal fun paidEndsWell(t: String, e: Int, paying: Boolean = false): Boolean {
        // Only the next 24 characters are checked. No following word counts as a good ending.
        val nxt = Regex("^\\s*([\\p{L}\$€£¥₹₺₽₩₱฿₪₦৳₿¢]+)").find(t.substring(e, minOf(t.length, e + 24)))
            ?: return true
        val w = nxt.groupValues[1].lowercase()
        return isMoneyWord(w) || w in noteWords || linkWord.matches(w) ||
            (paying && (changeCue.matches(nxt.groupValues[1])
                || nextClause.containsMatchIn(t.substring(e, minOf(t.length, e + 40)))))
    }

    internal val askWords: Set<String>

    private fun notThingName(s: String, word: String, end: Int): Boolean =
        word.firstOrNull()?.isUpperCase() == true &&
            subjectNext.containsMatchIn(s.substring(end, minOf(s.length, end + 30)))

    /** Is the word at [b] a question word, a change cue, or a capitalized name followed by a subject cue? */
    private fun notThing(t: String, b: At): Boolean = b.word.lowercase() in askWords ||
        changeCue.matches(b.word) || notThingName(t, b.word, b.end) ||
        (b.alt != null && notThingName(t, b.alt, b.altEnd))

    class Paid(val value: BigDecimal, val start: Int, val end: Int)

    /** All "paid [for X]" amounts in order, with their text spans. */
    internal fun paidAll(t: String): List<Paid> = paidRules.flatMap { re ->
        re.findAll(t).mapNotNull { m ->
            val span = m.groups[1]!!.range
            if (!paidEndsWell(t, span.last + 1, paying = true)) return@mapNotNull null
            // A subunit word right after the number converts it to main units. If the conversion
            // fails, the amount is dropped.
            val sub = Numbers.subAfter.find(t.substring(span.last + 1))
            val v = if (sub != null) coinValue(m.groupValues[1], sub.groupValues[1],
                Numbers.textCurrency(t)) else BigDecimal(m.groupValues[1])
            if (v == null) null else Paid(v, span.first, span.last + 1)
        }
    }.sortedBy { it.start }

    /** Debug: the definition matches found in [t]. */
    fun debug(t: String): List<String> =
        (arDef.findAll(t) + enDef.findAll(t)).map { m -> m.groupValues[1] }.toList()

}
