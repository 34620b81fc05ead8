package com.ixrivio.teller

import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import kotlin.ranges.IntRange
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Word problems. Every priced phrase becomes a definition: "a chair costs 300"
 * defines chair = 300, and a phrase that names another item prices it through
 * that item's definition. If a price can't be resolved, the problem is refused
 * rather than answered with an invented number.
 */
object Problems {
    private val countWords: Map<String, Int>
    private val skipWords: Set<String>
    private val compareCue: Regex
    private val boughtVerb: Regex
    private val groupPrice: Regex
    private val pieceWords: Set<String>
    // Units that describe the bundle rather than the product. "a monthly
    // budget is 12 thousand", not twelve thousand budgets.
    private val genericUnit: Set<String>
    private val noteWords: Set<String>
    private val changeCue: Regex
    private val questionMark: Regex
    private val arDef: Regex
    private val enDef: Regex
    private val bought: Regex
    private val refCue: Regex
    private val question: Regex

    private class Dual(
        val index: Int,
        val end: Int,
        val bases: List<String>,
        val construct: Boolean = false
    )

    private class Hit(
        val word: String?,
        val value: BigDecimal,
        val start: Int,
        val end: Int,
        val strict: Boolean = false
    )

    fun solve(t0: String): Solution? {
        val e = joinLines(t0)
        /**
         * Unsupported text and comparisons are refused before any definition is built.
         */
        if (unsupportedIn(e)) return null
        if (compareCue.containsMatchIn(e)) return null
        val defs = ArrayList<Def>(); val taken = ArrayList<IntRange>()
        val quants = ArrayList<Hit>()
        // Whether the text asks a question; a bare question mark counts only
        // next to a change cue.
        val ask = question.containsMatchIn(e) ||
            (questionMark.containsMatchIn(e) && changeCue.containsMatchIn(e))
        val needful = boughtAll(e).filter { !notThing(e, it) }
        /**
         * Both readings of each item are collected, so prices can refer to either.
         */
        val numbered = ArrayList<String>(); needful.forEach { a -> numbered.addAll(listOfNotNull(a.word, a.alt)) }
        dualNouns(e).forEach { numbered.addAll(it.bases) }
        val sym = Numbers.textCurrency(e)
        // ---- "5 notepads at 40 each", "a ruler ... 5" ----
        for (m in arDef.findAll(e) + enDef.findAll(e)) {
            // "how many people at 20 each" is a question about a number we
            // are missing, not a price of 20.
            val lead = Regex("(?:كم|ما)\\s*\$").find(e.substring(maxOf(0, m.range.first - 6), m.range.first))
            // Only the six characters before the match are checked for the question word.
            if (lead != null) continue
            val countWord = m.groupValues[1].trim(); var unit = m.groupValues[2]; var tail = m.groupValues[3]
            // Money words and skip words name no item.
            if (isMoneyWord(unit)) continue
            if (skipWords.contains(unit.lowercase())) continue
            // "10 meters of pipe at 25 each" prices a measure of something:
            // find what is being measured.
            var factor = 1
            if (isMeasure(unit) && priceExpr(tail, numbered, sym) == null) {
                // The word after the measure is the item, the rest its price.
                val inner = Regex("^(?:ال)?(\\p{L}+)\\s+(.+)$", RegexOption.IGNORE_CASE).find(tail.trim())
                if (inner != null && !isMoneyWord(inner.groupValues[1]) &&
                    priceExpr(inner.groupValues[2], numbered, sym) != null) {
                    // "15 pairs of work shoes at 30": shoes come in pairs and
                    // the price is for the pair.
                    val pairs = Regex("^(?:زوج|ازواج|أزواج|pair|pairs)$", RegexOption.IGNORE_CASE)
                    // A leading prefix is stripped before the pair test, so prefixed forms also
                    // count as pairs.
                    factor = if (pairs.matches(unit.replace(Regex("^(?:بال|وال|لل|ال)"), ""))) 2 else 1
                    unit = inner.groupValues[1]; tail = inner.groupValues[2]
                }
            }
            if (genericUnit.contains(unit.lowercase())) {
                // A time unit names no item: keep its price as a per-unit hit
                // without a word.
                val pr = priceExpr(tail, numbered, sym)
                // The hit end is exclusive, one past the match.
                if (pr is Price.Fixed) quants.add(Hit(null, pr.v, m.range.first, m.range.last + 1))
                continue
            }
            val n = if (countWord.isNotEmpty()) {
                // An unknown count word falls back to 1.
                if (countWord.all { it.isDigit() }) countWord.toInt() else countWords[countWord.lowercase()] ?: 1
            } else dualOf(unit, numbered)
            // With pairs the count doubles: 15 pairs gives per = 30.
            val per = factor * n
            // A price we cannot read means this is probably not a pricing
            // sentence at all. Refuse.
            val price = priceExpr(tail, numbered, sym) ?: return null
            // An unnumbered "a/an/one ..." in a question may itself be what
            // is bought, once.
            val one = if (ask && countWord.isEmpty() &&
                Regex("^(?:a|an|one)\\s", RegexOption.IGNORE_CASE).containsMatchIn(m.value)) m.range else null
            // maxOf keeps per at least 1 when the count reads as 0.
            defs.add(Def(unit, maxOf(1, per), price, one)); taken.add(m.range)
        }
        val choices = needful.filter { !skipWords.contains(thing(it).lowercase()) && !isMoneyWord(thing(it)) && !boughtVerb.matches(it.word) }
        val quantAts = dualNouns(e)
        /**
         * Sorted by position, so earlier hits claim items first.
         */
        for (q in (if (ask) quants + perUnitHits(e) else emptyList()).sortedBy { it.start }) {
            // A per-unit price with no item of its own (no word, a time unit
            // or a measure) attaches to the nearest unpriced item before it,
            // else after it. A named one attaches to the item it names.
            val collective = q.word == null || genericUnit.contains(q.word.lowercase()) || isMeasure(q.word)
            val nearest: At?
            val matching: String?
            if (collective) {
                // Only unpriced items are candidates, so two collective hits never claim the same
                // item.
                nearest = choices.lastOrNull { it.end <= q.start && !priced(defs, thing(it)) }
                    ?: choices.firstOrNull { it.index >= q.end && !priced(defs, thing(it)) }
                matching = nearest?.let { thing(it) }
            } else {
                val want = q.word!!
                val atoms = choices.filter { alike(it.word, want) || (it.alt != null && alike(it.alt, want)) }
                    .map { it to (if (alike(it.word, want)) it.word else it.alt!!) }
                val dual = quantAts.filter { d -> d.bases.any { alike(it, want) } }
                    .map { At(it.index, it.end, it.bases.first { b -> alike(b, want) }) to it.bases.first { b -> alike(b, want) } }
                val ranked = (atoms + dual).sortedBy { it.first.index }
                // The last candidate before the hit wins, else the first one anywhere in the text.
                val pick = ranked.lastOrNull { it.first.index < q.start } ?: ranked.firstOrNull()
                nearest = pick?.first
                matching = pick?.second
            }
            // A named hit that matches no item refuses the problem, unless it is strict.
            if (nearest == null && !collective && !q.strict) return null
            // Strict collective hits never add a definition, and a word that is already priced
            // keeps its first price.
            if (nearest != null && (!q.strict || !collective) && !priced(defs, matching!!)) {
                // "two notepads at 110 each": the named thing is the two and
                // its price is the per-unit one.
                val pair = q.strict && q.word != null && dualOf(q.word, numbered) == 2
                // A pair is stored with per 2 and marked as a group, so a bought quantity of 2
                // gets the group row price.
                defs.add(Def(matching, if (pair) 2 else 1, Price.Fixed(q.value), group = pair))
                taken.add(IntRange(q.start, q.end - 1))
            }
        }
        // A counted item followed by a group price defines a price for the
        // whole group.
        for (b in if (ask) needful else emptyList()) {
            // Items already inside a definition are not read again as group buys.
            if (taken.any { b.index in it }) continue
            val raw = b.alt ?: b.word
            if (skipWords.contains(raw.lowercase()) || isMoneyWord(raw) || boughtVerb.matches(raw)) continue
            // A decimal is a loose reading of a noun ("3.8 كتاب").
            if (b.qty.stripTrailingZeros().scale() > 0) continue
            // The group price is looked for after the alternative reading
            // when there is one.
            val gm = if (b.alt != null) b.altEnd else b.end
            val pm = groupPrice.find(e.substring(gm)) ?: continue
            // An existing definition takes precedence over a group price.
            if (defs.any { alike(it.word, raw) }) continue
            val u = moneyValue(pm.groupValues[1], sym) ?: continue
            defs.add(Def(raw, b.qty.toInt(), Price.Fixed(u), group = true))
            // Offsets from the substring are shifted by gm, and the start assumes group 1 ends the
            // match: with gm 10, a match at 3..8 and a three-digit value, the range is 16..18.
            taken.add(IntRange(pm.range.last + gm + 1 - pm.groupValues[1].length, gm + pm.range.last))
        }
        if (defs.isEmpty()) return null
        // A reference cue outside every definition can't be resolved.
        for (m in refCue.findAll(e)) { if (!inDef(taken, m.range.first)) return null }
        class F(val word: String, val qty: BigDecimal, val start: Int, val end: Int, val measure: String? = null)
        val found = ArrayList<F>()
        val spent = ArrayList<IntRange>()
        for (a in needful.filter { !inDef(taken, it.index) }) {
            // An item right after "price of" or "each" is part of a price.
            val pre = e.substring(maxOf(0, a.index - 12), a.index)
            if (Regex("(?:سعر|price of|as much as|كل|each|every|per)\\s*$", RegexOption.IGNORE_CASE).containsMatchIn(pre) &&
                // "how much does bottled water cost" asks for the definition
                // it follows, not for an unknown definition.
                !Regex("(?:كم|ما)\\s+(?:هو\\s+)?سعر\\s*$", RegexOption.IGNORE_CASE).containsMatchIn(pre)) continue
            // The genitive reading wins when its compound names something we
            // price and the bare head does not.
            val alt = a.alt != null && when {
                !priced(defs, a.alt) && priced(defs, a.word) -> false
                !priced(defs, a.alt) ->
                    // Neither is priced: the compound wins when the head is a
                    // piece word, a measure or "of".
                    pieceWords.contains(a.word.lowercase()) || isMeasure(a.word) ||
                        Regex("^(?:من|of)$", RegexOption.IGNORE_CASE).matches(a.word)
                else -> true
            }
            val name = if (alt) a.alt!! else a.word
            // A piece word that has a price is no skip word.
            val piece = pieceWords.contains(name.lowercase()) && priced(defs, name)
            // This reads as (skip and not piece) or money, so money words are always dropped.
            if (skipWords.contains(name.lowercase()) && !piece || isMoneyWord(name)) continue
            // Note words name no item.
            if (noteWords.contains(name.lowercase())) continue
            // Bought verbs are kept as spans so the returned ranges cover them.
            if (boughtVerb.matches(name)) { spent.add(IntRange(a.index, a.end - 1)); continue }
            val endAt = if (alt) a.altEnd else a.end
            found.add(F(name, a.qty, a.index, endAt, if (alt) a.word else null))
        }
        // "5 meters of pipe": when only the measure is priced, the item costs
        // one measure.
        for (a in needful) if (a.alt != null && !inDef(taken, a.index) && isMeasure(a.word)
            && priced(defs, a.word) && !priced(defs, a.alt))
            /**
             * Alias definitions are skipped by the usage checks below, so they never cause a
             * refusal on their own.
             */
            defs.add(Def(a.alt, 1, Price.TimesOf(BigDecimal.ONE, a.word), alias = true))
        // A construct pair prices its second noun as its first when only the
        // first is priced.
        for (d in quantAts) if (d.bases.size == 2 && d.construct &&
            priced(defs, d.bases[0]) && !priced(defs, d.bases[1]))
            defs.add(Def(d.bases[1], 1, Price.TimesOf(BigDecimal.ONE, d.bases[0]), alias = true))

        // A priced item that nothing bought yet is bought twice through a
        // dual, or once through its "a/an/one".
        for (dup in defs.toList()) {
            if (dup.alias || found.any { alike(it.word, dup.word) }) continue
            // Only a dual outside any definition counts, and it buys exactly two.
            val pr = quantAts.firstOrNull { d -> !inDef(taken, d.index) && d.bases.any { alike(it, dup.word) } }
            if (pr != null) found.add(F(dup.word, BigDecimal(2), pr.index, pr.end))
            else if (dup.one != null) found.add(F(dup.word, BigDecimal.ONE, dup.one.first, dup.one.last + 1))
        }
        if (found.isEmpty()) return null
        /**
         * Items are returned in text order.
         */
        found.sortBy { it.start }
        val memo = HashMap<String, Any>()
        val items = found.map {
            // A group definition whose count equals the bought quantity also gives its fixed total
            // for the row: "3 pens for 20", bought as 3, carries 20.
            val row = defs.firstOrNull { d -> d.group && d.price is Price.Fixed && alike(d.word, it.word) && it.qty.compareTo(BigDecimal(d.per)) == 0 }
            // This return leaves solve, so one item that cannot be priced refuses the whole
            // problem; memo is shared across items.
            Bought(stem(it.word), it.qty, priceOf(memo, defs, it.word) ?: return null, it.start, it.end,
                row?.let { d -> (d.price as Price.Fixed).v })
        }
        /**
         * Items that another definition prices through count as used.
         */
        val allDefined = defs.mapNotNull { when (val p = it.price) { is Price.PartOf -> p.item; is Price.TimesOf -> p.item; else -> null } }
        // A definition we priced but nothing the shopper is buying and
        // nothing refers to: refuse rather than build a total that drops it.
        for (d in defs) {
            if (d.alias || found.any { alike(it.word, d.word) || (it.measure != null && alike(it.measure, d.word)) }) continue
            if (allDefined.any { alike(it, d.word) }) continue
            return null
        }
        /**
         * Item ends are exclusive, hence the minus one when building their ranges.
         */
        return Solution(items, sym, taken + spent + items.map { IntRange(it.start, it.end - 1) })
    }

}
