package com.ixrivio.teller

import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min

// Part 6 of 8 of the Numbers object. It holds the helpers that join split currency amounts,
// detect rest-of-the-sum cues, and build the reading for net (after-discount) wording.
// Members used here but declared in other parts:
//   private val currencyNames: List<CurrencyWord>
//   fun format(x: BigDecimal): String
object Numbers {

    /**
     * Each currency name is escaped and may carry a "$" on either side.
     */
    private val currencyAlt = currencyNames.joinToString("|") { "\\$?" + Regex.escape(it) + "\\$?" }
    private lateinit var coinJoin: Regex
    private lateinit var restBefore: Regex
    private lateinit var restAfter: Regex
    private lateinit var startBefore: Regex
    private lateinit var reductionCue: Regex
    private lateinit var netAsk: Regex
    private lateinit var discountWord: Regex

    // Distinct currencies of plain, unsplit items whose currency word stands alone in t.
    private fun plainReadingExact(items: ArrayList<Found>, t: String): List<String> =
        items.filter { it.skip == null && it.currency != null && it.fam == null && it.sub == null
            && t.split(" ").contains(it.currency!!) }.map { it.currency!! }.distinct()

    // A sub-unit amount right after a main-unit amount of the same currency, with only joining
    // text between them, is merged into that amount.
    private fun joinCoins(t: String, src: String, m: List<Found>): List<Found> {
        val out = ArrayList<Found>()
        for (n in m) {
            val prev = out.lastOrNull()
            // prev.end <= n.start keeps the substring of the joining text in range.
            if (n.sub != null && prev != null && prev.sub == null
                && prev.currency == n.currency && prev.on == n.on && prev.skip == n.skip
                && prev.end <= n.start
                && t.substring(prev.end, n.start).matches(coinJoin)
            ) {
                val sum = prev.value.add(n.value)
                out[out.size - 1] = prev.copy(
                    value = sum, raw = src.substring(prev.start, n.end), end = n.end,
                    reason = format(prev.value) + " + " + format(n.value) + " = " + format(sum),
                )
            } else out.add(n)
        }
        return out
    }

    // An item is the rest of the sum when a rest cue appears up to 40 characters before it
    // or up to 24 characters after it.
    private fun isRest(t: String, f: Found): Boolean =
        restBefore.containsMatchIn(t.substring(max(0, f.start - 40), f.start))
            || restAfter.containsMatchIn(t.substring(f.end, min(t.length, f.end + 24)))

    // A single item worded as the rest of the sum is set aside. Returns a full reading, or
    // null when no such reading applies.
    private fun restReading(t: String, plain: Reading): Reading? {
        val targets = plain.items
            .mapIndexedNotNull { i, f -> if (f.skip == null && isRest(t, f)) i to f else null }
        // No rest item, or several, gives no rest reading.
        if (targets.size != 1) return null
        val (idx, f) = targets[0]
        val adj = plain.items.mapIndexed { i, n ->
            if (i == idx) n.copy(skip = Skip.LEFT, on = false, flow = Flow.NONE) else n
        }
        // Another active item that is not incoming before the first outgoing one only counts
        // when a start cue precedes it; such an item either confirms the flow reading or turns
        // the problem into a remainder question.
        val restRole = adj.indexOfFirst { it.on && it.flow == Flow.OUT }
        // The first item that passes decides the result; the loop never goes on past it.
        for ((i, n) in adj.withIndex()) if (i != idx && n.on) {
            if ((n.flow != Flow.IN || restRole >= 0 && i >= restRole) && !startBefore.containsMatchIn(
                    t.substring(max(0, n.start - 24), n.start))) continue
            val r = Reading(adj, plain.currency, null, plain.percent)
            // compareTo rather than equals, so the same amount at a different scale still matches.
            if (r.hasFlow && r.moneyIn.subtract(r.moneyOut).compareTo(f.value) == 0) return r
            return Reading(adj.map { it.copy(on = false) }, currency = null, askRemainder = true)
        }
        val kept = adj.filter { it.on }
        if (kept.isEmpty()) return null
        // The rest item is read again and added to the kept items; for example, kept 30 and 20
        // with rest 50 give 100.
        val unread = adj.mapIndexed { i, n ->
            if (i == idx) n.copy(skip = null, on = true, reason = "left")
            else n.copy(flow = Flow.NONE)
        }
        return Reading(unread, plain.currency, null, null,
            f.value.add(kept.fold(BigDecimal.ZERO) { s, n -> s.add(n.value) }))
    }

    // In a purchase question with reduction cues (and no percentage), each value tied to a cue
    // is negated; the reading holds when the resulting total stays positive.
    private fun netReading(src: String, t: String, plain: Reading): Reading? {
        // Any percentage wording rules out this reading.
        if (!Problems.question.containsMatchIn(t) || !netAsk.containsMatchIn(t)
            || !Problems.purchase.containsMatchIn(t)
            || Regex("%|بالمية|بالميه|بالمئة|بالمائة|percent", RegexOption.IGNORE_CASE)
                .containsMatchIn(t)) return null
        val cues = reductionCue.findAll(t).toList()
        if (cues.isEmpty()) return null
        // Any inactive item other than these harmless skips rules this reading out.
        if (plain.items.any { !it.on && it.skip !in setOf(
                Skip.DATE, Skip.TIME, Skip.PHONE, Skip.VERSION, Skip.ORDINAL, Skip.YEAR, Skip.LABEL) })
            return null
        val kept = plain.items.filter { it.on }
        val cueIdx = HashSet<Int>()
        for (c in cues) {
            val span = c.range.first
            val after = c.range.last + 1
            // A cue after an item counts only when the cue text is exactly a discount word.
            val cuedBefore = kept.lastOrNull { it.end <= span }
                ?.takeIf { discountWord.matches(c.value.trim()) }
            // Between that item and the cue only an optional dash and an optional currency word
            // with a dot may stand.
            if (cuedBefore != null && t.substring(cuedBefore.end, span)
                    .replace(Regex("^[\\s\u00A0]*[-\u2013]"), "")
                    .matches(Regex("^[\\s\u00A0]*(?:(?:" + currencyAlt + ")\\.?)?[\\s\u00A0]*$",
                        RegexOption.IGNORE_CASE))) {
                // Skips the forward check, so one cue never marks two items.
                cueIdx.add(kept.indexOf(cuedBefore)); continue
            }
            val shown = kept.firstOrNull { it.start >= after } ?: continue
            // Otherwise the cue marks the next item within 60 characters, unless punctuation or a
            // purchase verb lies between them.
            if (shown.start - after <= 60 && !t.substring(after, shown.start)
                    .contains(Regex("[.،,؛;\\n]|(?<![\\p{L}])[وف]?(?:[اأإ]?شتر|شري|شرى|bought|buys?|purchased)",
                        RegexOption.IGNORE_CASE))) cueIdx.add(kept.indexOf(shown))
        }
        // At least one cued and one uncued item are needed; all-cued or single-item wordings give
        // no net reading.
        if (cueIdx.isEmpty() || kept.size < 2 || cueIdx.size == kept.size) return null
        val adj = kept.mapIndexed { i, f ->
            if (i in cueIdx) f.copy(value = f.value.negate(), flow = Flow.NONE,
                reason = "− " + format(f.value))
            else f.copy(flow = Flow.NONE)
        }
        // For example, items 100 and 15 with 15 cued give 100 − 15 = 85; a zero or negative total
        // gives null.
        val total = adj.fold(BigDecimal.ZERO) { s, f -> s.add(f.value) }
        return if (total.signum() > 0)
            Reading(adj, plain.currency, null, null, total) else null
    }

}
