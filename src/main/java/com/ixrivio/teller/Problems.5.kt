package com.ixrivio.teller

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.ranges.IntRange

// This file is an excerpt of the Problems object. It holds the shared regex cues,
// the helpers that look up prices for a word, the public checks on question text,
// and the small value types that those checks produce and consume. Other parts of
// the object are declared elsewhere, including the initialisation of the cues.
//
// Members used here that are declared in other parts:
//   private fun joinLines(t: String): String
//   private fun unsupportedIn(t: String): Boolean
//   private fun perUnitHits(t: String): List<Hit>
//   internal fun paidAll(t: String): List<Paid>
//   fun stem(w: String): String
//   fun alike(a: String, b: String): Boolean
//   abstract class Price
//   class Solution
object Problems {

    internal val question: Regex
    private val perCue: Regex
    private val perUnitCue: Regex
    private val purchase: Regex
    private val soldIt: Regex
    private val questionMark: Regex
    private val changeCue: Regex
    private val profitCue: Regex
    private val compareCue: Regex
    private val arDef: Regex
    private val refCue: Regex

    fun perUnit(t0: String): Boolean {
        val t = joinLines(t0)
        return perUnitCue.containsMatchIn(t) || perCue.containsMatchIn(t) || arDef.containsMatchIn(t)
    }

    internal data class At(val index: Int, val end: Int, val word: String, val qty: BigDecimal = BigDecimal.ONE, val alt: String? = null, val altEnd: Int = 0)
    private data class Def(val word: String, val per: Int, val price: Price, val one: IntRange? = null, val alias: Boolean = false, val group: Boolean = false)

    // The word an occurrence stands for: its alternative form if it has one.
    private fun solveThing(at: At): String = at.alt ?: at.word
    // Whether any definition names a word alike to w.
    private fun solvePriced(defs: ArrayList<Def>, w: String): Boolean =
        defs.any { alike(it.word, w) }
    // Is an index inside one of the given spans?
    private fun solveInDef(spans: ArrayList<IntRange>, i: Int): Boolean =
        spans.any { i in it }

    // The price of one unit of a word, from its definition (a fixed price, a fraction
    // of another item's price, or a multiple of it), memoised in `memo` by stem.
    private fun solvePriceOf(memo: HashMap<String, BigDecimal>, defs: ArrayList<Def>, w: String, depth: Int = 0): BigDecimal? {
        val wk = stem(w)
        memo[wk]?.let { return it }
        // Memo entries are written only after a price is found, so a cycle of definitions is not
        // caught by the memo; this depth cap ends it by returning null after seven nested lookups.
        if (depth > 6) return null
        // An exact stem match is preferred, and the looser alike match is used only when none
        // exists.
        val d = defs.firstOrNull { stem(it.word) == wk }
            ?: defs.firstOrNull { alike(it.word, w) }
            ?: return null
        // For PartOf, the price is item price × num ÷ den × n; an item at 8 with 1/4 and n = 2
        // gives 8 × 1 ÷ 4 × 2 = 4. A den of zero throws ArithmeticException.
        val batch = when (val p = d.price) {
            is Price.Fixed -> p.v
            is Price.PartOf -> solvePriceOf(memo, defs, p.item, depth + 1)
                ?.multiply(BigDecimal(p.num))?.divide(BigDecimal(p.den), 10, RoundingMode.HALF_UP)
                ?.multiply(p.n) ?: return null
            is Price.TimesOf -> solvePriceOf(memo, defs, p.item, depth + 1)?.multiply(p.n) ?: return null
        }
        // The batch price is spread over d.per units, so 10 for 3 gives 3.3333333333. A per of
        // zero throws.
        return batch.divide(BigDecimal(d.per), 10, RoundingMode.HALF_UP).stripTrailingZeros().also { memo[wk] = it }
    }


    class Paid(val value: BigDecimal, val start: Int, val end: Int)

    internal class Dual(val index: Int, val end: Int, val bases: List<String>, val construct: Boolean = false)

    internal class Hit(val word: String?, val value: BigDecimal, val start: Int, val end: Int, val strict: Boolean = false)

    fun looksLike(t0: String): Boolean {
        val t = joinLines(t0)
        return refCue.containsMatchIn(t)
                || (perCue.containsMatchIn(t) && question.containsMatchIn(t)) ||
                (Regex("%|بالمية|بالميه|بالمئة|بالمائة|percent",RegexOption.IGNORE_CASE).containsMatchIn(t) && question.containsMatchIn(t)&&purchase.containsMatchIn(t))||
                ((unsupportedIn(t)||compareCue.containsMatchIn(t)) && question.containsMatchIn(t)&&purchase.containsMatchIn(t) &&
                        (perUnitHits(t).isNotEmpty() || arDef.containsMatchIn(t)||perCue.containsMatchIn(t))) ||
                (compareCue.containsMatchIn(t) && question.containsMatchIn(t)&&purchase.containsMatchIn(t)) ||
                (profitCue.containsMatchIn(t) && soldIt.containsMatchIn(t) &&
                        (asked(t) || changeCue.containsMatchIn(t))) ||
                (perUnitCue.containsMatchIn(t) && question.containsMatchIn(t)) ||
                (changeCue.containsMatchIn(t) && asked(t) && paidAll(t).isNotEmpty() && purchase.containsMatchIn(t))
    }

    // A text counts as asked when it has a question cue or a question mark.
    private fun asked(t: String) = question.containsMatchIn(t) || questionMark.containsMatchIn(t)

    fun paid(t0: String, sol: Solution?): Paid? {
        val t = joinLines(t0)
        // Texts that compare or use unsupported forms never yield a paid amount.
        if (unsupportedIn(t) || compareCue.containsMatchIn(t)) return null
        if (!changeCue.containsMatchIn(t) || !asked(t)) return null
        val all = paidAll(t)
        if (all.isEmpty()) return null
        // Without a solution or a purchase or per-unit cue, a single amount is not enough
        // evidence, so at least two are required.
        if (sol == null && !perUnitCue.containsMatchIn(t) && !purchase.containsMatchIn(t) && all.size < 2) return null
        // The first amount found wins.
        return all[0]
    }

    // Exact when it fits in four decimals, otherwise rounded to two and marked approximate.
    fun answer(x: BigDecimal): String =
        if (x.stripTrailingZeros().scale() <= 4) exact(x)
        else "≈ " + Numbers.format(x.setScale(2, RoundingMode.HALF_UP))

    /**
     * US symbols keep a dot decimal and comma grouping whatever the default locale, so 1234.5
     * gives "1,234.5". A value below 0.00005 rounds to "0".
     */
    fun exact(x: BigDecimal): String = DecimalFormat("#,##0.####", DecimalFormatSymbols(Locale.US)).format(x.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros())
}
