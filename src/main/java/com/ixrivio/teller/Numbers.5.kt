package com.ixrivio.teller

import java.math.BigDecimal
import java.math.RoundingMode

object Numbers {

    private val currencyBefore: Regex
    private val currencyAfter: Regex
    private val listItem: Regex
    private val itemEnds: Regex
    private val listGoesOn: Regex
    private val listItemSpoken: Regex
    private val labelGap: Regex
    private val labelStart: Regex
    private val labelItemEnds: Regex
    private val fracAfter: Regex
    private val subAfter: Regex
    private val unitAfter: Regex
    private val kmAsk: Regex
    private val percentAfter: Regex
    private val labelBefore: Regex
    private val priceBefore: Regex
    private val arPrefix: Regex
    private val multipliers: LinkedHashMap<String, BigDecimal>
    private val multiplier: Regex
    private val hundredsAfter: Regex
    private val betweenNumbers: Regex
    private val totalWords: Regex
    private val yearBefore: Regex
    private val percentWritten: Regex
    private val plusBefore: Regex
    private val plusAfter: Regex
    private val number: Regex
    private val bareMoney: Regex
    private val coinJoin: Regex

    /**
     * Indices found in t are used to cut text and to read marked, so t and text must line up
     * character for character, and marked must be at least as long as t.
     */
    private fun plainReading(text: String, t: String, marked: Array<Skip?>): Reading {
        val phrases = Phrases.find(t)
        val found = ArrayList<Found>()

        // A currency word without digits counts as one unit plus any fraction word
        val money = ArrayList<Found>()
        for (m in bareMoney.findAll(t)) {
            val withCurrency = m.groups[2] != null
            // A bare currency word with nothing around it is no amount
            if (withCurrency && m.groupValues[1].isEmpty() &&
                m.groupValues[3].isEmpty() && m.groupValues[4].isEmpty()) continue
            // Digits right before: the figure reading takes it
            val before = t.substring((m.range.first - 3).coerceAtLeast(0), m.range.first)
            // Looks back at most three characters for a digit, allowing spaces and one of the two
            // listed letters in between.
            if (Regex("\\p{Nd}[\\s\u00A0]*[\u0648\u0641]?\$").containsMatchIn(before)) continue
            val afterIdx = m.range.last + 1
            val rest = t.substring(afterIdx)
            val next = Regex("^[\\s\u00A0]*\\p{Nd}[\\p{Nd}.,]*").find(rest)
            // Digits right after are left to the figure reading unless a
            // currency or a subunit follows them
            if (next != null && m.groupValues[3].isEmpty() &&
                m.groupValues[4].isEmpty() && m.groupValues[7].isEmpty()) {
                val tail = t.substring(afterIdx + next.value.length)
                if (!currencyAfter.containsMatchIn(tail) &&
                    !subAfter.containsMatchIn(tail)) continue
            }
            val written = m.groupValues[if (withCurrency) 2 else 6]
            var frWord = m.groupValues[4]
            if (frWord.isEmpty()) frWord = m.groupValues[7]
            val fraction = if (frWord.isNotEmpty())
                BigDecimal(Words.fracOf(frWord)) else BigDecimal.ZERO
            // A bare currency word is worth one unit plus its fraction word. If fracOf gives 0.5,
            // the amount is 1.5.
            money.add(Found(fraction.add(BigDecimal.ONE), text.substring(m.range.first, afterIdx),
                m.range.first, afterIdx, currencyCode(written), null, true, lineAround(text, m.range.first, afterIdx),
                flowBefore(t, m.range.first), fam = currencyFamily(written), hint = true))
        }
        // Phrases overlapping a bare currency word are dropped
        val kept = phrases.filter { p -> money.none { p.start < it.end && it.start < p.end } }

        // Figures written in digits
        var parsed = 0
        var conjoin: Pair<Int, Boolean>? = null
        for (m in number.findAll(t)) {
            val digitGroup = m.groups[2]!!.range
            val idx = m.range.first
            val afterIdx = m.range.last + 1
            // Bare-money entries are merged in by start position, so found stays ordered while
            // figures are added. The list checks below rely on found.lastOrNull() being the entry
            // just before this figure.
            while (parsed < money.size && money[parsed].start < idx) {
                found.add(money[parsed]); parsed++
            }
            val raw = text.substring(idx, afterIdx)
            var value = parseValue(m.groupValues[2]) ?: continue
            // A minus sign counts only when no letter or digit touches it on the left, so "A-5"
            // and "3-5" stay positive.
            if (m.groups[1] != null && (idx == 0 || !t[idx - 1].isLetterOrDigit())) value = -value
            // Digits inside a written-out phrase are only part of it
            val embedded = kept.firstOrNull { digitGroup.first >= it.start && digitGroup.first < it.end }
            if (embedded != null) {
                found.add(Found(value, raw, idx, afterIdx, null, Skip.PART, false, lineAround(text, idx, afterIdx))); continue
            }
            val before = t.substring((idx - 24).coerceAtLeast(0), idx)
            var after = t.substring(afterIdx, (m.range.last + 29).coerceAtMost(t.length))
            // afterAll keeps the whole 28-character window after the figure, because after is cut
            // down once hundreds or multiplier words are taken off.
            val afterAll = after
            var skip: Skip? = marked[digitGroup.first]
            var labelled = priceBefore.containsMatchIn(before)

            // Hundreds after digits: "25 hundred riyals" = 25 × 100.
            hundredsAfter.find(after)?.let {
                // Hundreds are taken before a multiplier, so "2 hundred thousand" is 2 × 100 ×
                // 1000 = 200,000.
                value = value * BigDecimal(100)
                after = after.substring(it.value.length)
                labelled = true
            }
            // Multiplier after figure: "2 billion" = 2 × 1,000,000,000.
            multiplier.find(after)?.let {
                // The first key in insertion order that fully matches the captured word wins,
                // ignoring case. If no key matches, first throws.
                value = value * multipliers.entries.first { (k, _) ->
                    Regex("^(?:$k)\$", RegexOption.IGNORE_CASE).matches(it.groupValues[1])
                }.value
                after = after.substring(it.value.length)
                labelled = true
            }

            val signs = "\$\u20AC\u00A3\u00A5\u20B9\u20BA\u20BD\u20A9\u20B1\u0E3F\u20AA\u20A6\u09F3\u20BF"
            // Letters or a currency sign glued before the figure
            var glue = before.takeLastWhile { it.isLetter() || it in signs }
            // A glued run that matches arPrefix is not treated as a glued word.
            if (arPrefix.matches(glue)) glue = ""
            // Letters, percent or degree signs glued after the figure
            val afterUnitIdx = after.indexOfFirst {
                !it.isLetter() && it != '%' && it != '\u00B0' }
            val afterUnit = if (afterUnitIdx < 0) after else after.substring(0, afterUnitIdx)
            var currency: String? = null
            var prefixed = false // currency directly before the figure
            var fam: String? = null // currency family even without code
            var sub: String? = null // subunit word, such as cents
            if (skip == null && glue.isNotEmpty() && !before.endsWith(" ")) {
                currency = currencyCode(glue)
                fam = currencyFamily(glue)
                prefixed = currency != null
                if (currency == null) {
                    // A glued word that is neither a currency nor a lone currency sign
                    if (glue.length != 1 || glue[0] !in signs) skip = Skip.WORD
                }
            }
            // A glued suffix: currency, subunit, percent, ordinal, time or unit
            if (skip == null && afterUnit.isNotEmpty()) {
                val au = afterUnit
                val code = currencyCode(au)
                if (code != null) { currency = code; fam = currencyFamily(au) }
                else {
                    val per = subPer(au, null)
                    if (per != null) { currency = per.second; sub = au }
                    else when {
                        au.lowercase() == "%" -> skip = Skip.PERCENT
                        au.lowercase() in setOf("st", "nd", "rd", "th") -> skip = Skip.ORDINAL
                        // Time glued to the figure: "9.30am"
                        au.lowercase() in setOf("am", "pm") -> skip = Skip.TIME
                        unitAfter.containsMatchIn(au) -> skip = Skip.UNIT
                        else -> skip = Skip.WORD
                    }
                }
            }

            // A currency shortly before counts unless it sits inside a bare
            // currency word or between this figure and an earlier one
            // without a currency sign: "400 - 500 ريال".
            if (skip == null && currency == null) {
                currencyBefore.find(before)?.let { cm ->
                    val cur = cm.groupValues[1]
                    // Turns the match position inside the before window into a position in t.
                    val start = idx - before.length + cm.range.first + cm.value.indexOf(cur)
                    val previous = conjoin
                    // A currency word sitting right after an earlier figure that had no currency
                    // before it belongs to that figure, not to this one.
                    val between = previous != null && !previous.second &&
                        betweenNumbers.matches(t.substring(previous.first, start))
                    val inMoney = money.any { start >= it.start && start < it.end }
                    if (!between && !inMoney) { currency = currencyCode(cur); fam = currencyFamily(cur); prefixed = true }
                }
                if (currency == null) currencyAfter.find(after)?.let {
                    currency = currencyCode(it.value); fam = currencyFamily(it.value) }
                // Subunit word after the figure
                if (currency == null) {
                    subAfter.find(after)?.let {
                        val cur = it.groupValues[1]
                        // subAfter's group must be a word subPer knows, or the non-null assertion
                        // throws.
                        sub = cur; currency = subPer(cur, null)!!.second }
                }
            }
            // A fraction word after the figure completes money that is no subunit
            if (skip == null && currency != null && sub == null) {
                fracAfter.find(after)?.let {
                    val fracWord = it.groupValues[1].ifEmpty { it.groupValues[2] }
                    value = value + BigDecimal(Words.fracOf(fracWord))
                }
            }

            if (skip == null && currency == null) {
                if (percentAfter.containsMatchIn(after)) skip = Skip.PERCENT
                else if (unitAfter.containsMatchIn(after) && !kmAsk.containsMatchIn(after)) skip = Skip.UNIT
                else if (labelBefore.containsMatchIn(before)) skip = Skip.LABEL
                else if (m.groupValues[2].length == 4 && value.toInt() in 1900..2099 && value.scale() <= 0 && yearBefore.containsMatchIn(before)) skip = Skip.YEAR
                else if (before.endsWith("#")) skip = Skip.LABEL
            }
            // Uses afterAll, so a plus sign after a multiplier word is still seen.
            if (skip == null && currency == null && (plusBefore.containsMatchIn(before) || plusAfter.containsMatchIn(afterAll))) {
                labelled = true
            }
            // A figure continuing a list after money is money too
            val above = found.lastOrNull()
            if (skip == null && currency == null && !labelled &&
                above != null && above.skip == null && (above.currency != null || above.hint) &&
                t.substring(above.end, idx).matches(listGoesOn) &&
                (itemEnds.containsMatchIn(after) || labelItemEnds.containsMatchIn(after) ||
                    Regex("^[\\s\u00A0]*\\p{Nd}").containsMatchIn(after))) labelled = true
            // A list item marker between the money above and this figure
            if (skip == null && currency == null && !labelled &&
                above != null && above.skip == null && (above.currency != null || above.hint) &&
                listItem.containsMatchIn(t.substring(above.end, idx)) && itemEnds.containsMatchIn(after)) labelled = true
            // A spoken list item between the money above and this figure
            if (skip == null && currency == null && !labelled &&
                above != null && above.skip == null && (above.currency != null || above.hint) &&
                listItemSpoken.containsMatchIn(t.substring(above.end, idx)) && itemEnds.containsMatchIn(after)) labelled = true
            // A label between the money above and this figure
            if (skip == null && currency == null && !labelled &&
                above != null && above.skip == null && (above.currency != null || above.hint) &&
                labelItemEnds.containsMatchIn(after)) {
                val dependency = t.substring(above.end, idx)
                labelGap.find(dependency)?.let {
                    if (isLabel(it.groupValues[1])) labelled = true
                }
            }
            // Earlier on the line a TOTAL word stands ("Total: 120")
            if (skip == null) {
                // With no newline before idx, lastIndexOf returns -1 and the line starts at 0.
                val lineStart = t.lastIndexOf('\n', idx - 1) + 1
                val lineBefore = t.substring(lineStart, idx)
                if (totalWords.containsMatchIn(lineBefore)) skip = Skip.TOTAL
            }
            // A flow keyword shortly before, with no digit between, marks the figure as money
            val (flow, anchor) = flowAt(t, idx)
            // The flow keyword must start no more than 30 characters before the figure, with no
            // digit in between.
            if (flow != Flow.NONE && anchor >= 0 && idx - anchor <= 30 &&
                !t.substring(anchor, idx).any { it.isDigit() }) labelled = true
            found.add(Found(value, raw, idx, afterIdx, currency, skip, skip == null, lineAround(text, idx, afterIdx), flow, labelled = labelled, fam = fam, sub = sub))
            // Lets the next figure tell whether a currency word between the two belongs to this
            // one.
            conjoin = afterIdx to prefixed
        }
        while (parsed < money.size) found.add(money[parsed++])
        // A bare figure before money, with a list marker between and an
        // item end right after it, is a list entry too
        for (i in found.size - 2 downTo 0) {
            val prev = found[i]; val item = found[i + 1]
            if (prev.skip != null || prev.currency != null || prev.hint) continue
            if (item.skip != null || !(item.currency != null || item.hint)) continue
            val between = t.substring(prev.end, item.start)
            if ((between.contains(listItem) || between.contains(listItemSpoken)) &&
                t.substring(prev.end, (prev.end + 28).coerceAtMost(t.length)).contains(itemEnds))
                found[i] = prev.copy(labelled = true)
        }
        // A label before a bare figure and another between it and the
        // money after mark the figure as a list entry
        for (i in found.size - 2 downTo 0) {
            val prev = found[i]; val item = found[i + 1]
            if (prev.skip != null || prev.currency != null || prev.hint) continue
            if (item.skip != null || !(item.currency != null || item.hint)) continue
            val between = t.substring(prev.end, item.start)
            val colon = labelGap.find(between) ?: continue
            // Looks for the starting label only in the 40 characters before the figure. Both this
            // label and the one in the gap must pass isLabel.
            labelStart.find(t.substring((prev.start - 40).coerceAtLeast(0), prev.start)) ?: continue
            if (isLabel(colon.groupValues[1]) && isLabel(labelStart.find(t.substring((prev.start - 40).coerceAtLeast(0), prev.start))!!.groupValues[1]))
                found[i] = prev.copy(labelled = true)
        }

        // Written-out amounts join as money
        for (ph in kept) {
            found.add(Found(ph.value, text.substring(ph.start, ph.end), ph.start, ph.end, ph.currency, null, true, lineAround(text, ph.start, ph.end), flowOf(t, ph), ph.explain))
        }
        // Written-out amounts were added last, so sorting puts everything back in text order.
        // sortBy keeps equal starts in their current order.
        found.sortBy { it.start }

        // No equation total is computed when any figure reads as a phone number, date, time or
        // version.
        val total = if (found.any { it.skip in setOf(Skip.PHONE, Skip.DATE, Skip.TIME, Skip.VERSION) }) null else equation(text)

        // A value that only names a currency family takes the currency
        // when exactly one fits
        var solved = found.map { f ->
            val fam = f.fam
            if (f.skip != null || fam == null) f
            else {
                val inFam = plainReadingExact(found, fam)
                // The currency is filled in only when exactly one candidate comes back. Zero or
                // several candidates leave the value as it was.
                if (inFam.size == 1) f.copy(currency = inFam[0]) else f
            }
        }
        val real = solved.filter { it.skip == null && it.currency != null }
        val pct = percentWritten.find(t)?.let { parseValue(it.groupValues[1]) }
        // Without a single real currency amount there is no main currency, so subunits stay
        // unconverted and nothing is marked as other currency.
        if (real.isEmpty()) return Reading(solved, null, total, pct)
        // Main currency: the most frequent, leaving subunit amounts out
        // when there are others; with equal counts the first one wins.
        val withoutSubsidies = if (real.any { it.sub == null }) real.filter { it.sub == null } else real
        val counts = withoutSubsidies.groupingBy { it.currency }.eachCount()
        // Counts tie toward the earliest amount. For SAR, USD, USD, SAR, SAR is main. real is
        // non-empty here, so max() cannot fail.
        val main = withoutSubsidies.first { counts[it.currency] == counts.values.max() }.currency!!
        solved = solved.mapIndexed { i, f ->
            val sub = f.sub
            if (f.skip != null || sub == null) f else {
                // A subunit joined to the amount before takes that amount's currency
                val us = solved.getOrNull(i - 1)
                    ?.takeIf { it.skip == null && it.currency != null && it.sub == null &&
                        it.end <= f.start && t.substring(it.end, f.start).matches(coinJoin) }?.currency
                // The subunit is divided by its per-unit count, rounded half up to 10 places, with
                // trailing zeros stripped. With 100 per unit, 50 becomes 0.5. It takes the
                // currency of the amount just before when coinJoin matches the gap between them,
                // otherwise the main currency.
                val (per, cur) = subPer(sub, us ?: main)!!
                f.copy(value = f.value.divide(BigDecimal(per), 10, RoundingMode.HALF_UP).stripTrailingZeros(), currency = cur)
            }
        }
        // Runs after subunit conversion, so converted subunits are judged by their final currency.
        // Hinted amounts without a currency are the only ones that take the main currency. All
        // other amounts without a currency become not money.
        solved = solved.map { f ->
            if (f.skip != null || f.currency == main) f
            else if (f.currency != null) f.copy(skip = Skip.OTHER_CURRENCY, money = false)
            // A hinted amount without its own currency takes the main one
            else if (f.hint) f.copy(currency = main)
            else f.copy(skip = Skip.NOT_MONEY, money = false)
        }
        return Reading(joinCoins(t, text, solved), main, total, pct)
    }

}
