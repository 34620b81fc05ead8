package com.ixrivio.teller

import java.math.BigDecimal

/** Reads the numbers within one message. */
object Numbers {

    /** Currency names written right after or right before a figure. */
    private val currencyAfter: Regex
    private val currencyBefore: Regex

    /** Problem parsing: each found figure is judged as a line item or money paid. */
    private fun problemReading(
        text: String,
        t: String,
        sol: Problems.Solution?,
        paid: Problems.Paid?,
        plain: Reading,
    ): Reading? {
        val bought = sol?.spans ?: emptyList()
        // Other payment phrases are looked for only when no single payment was found. Otherwise
        // the list stays empty.
        val otherPays = if (paid == null) Problems.paidAll(t) else emptyList()
        // A figure is kept as a line item only if it lies outside every solved item, the payment
        // and any change figure. Kept figures that were off take the message currency.
        val bases = plain.items.filter {
            !inside(bought, it.start) &&
                !isPaid(paid, it) &&
                !isRest(t, it) &&
                ((paid == null && (it.on && ownCurrency(t, it) && !isPayment(otherPays, it))) ||
                    (paid != null && (it.on || it.skip == Skip.NOT_MONEY) && (ownCurrency(t, it) || Problems.paidEndsWell(t, it.end))))
        }.map { if (it.on) it else it.copy(on = true, currency = plain.currency, skip = null) }
        // Reasons that mark a figure as something other than a sum.
        val foreignFits = setOf(
            Skip.DATE, Skip.TIME, Skip.PHONE, Skip.VERSION, Skip.ORDINAL, Skip.YEAR, Skip.LABEL,
        )
        // Positions of group-buy phrases that tie to a kept figure.
        val groupedFigures =
            Problems.groupBuy.findAll(t)
                .filter { m ->
                    m.groupValues[1].toBigDecimalOrNull()?.let { n ->
                        n.signum() > 0 &&
                            bases.any { f -> f.value.compareTo(n) == 0 || f.value.multiply(n).compareTo(n) == 0 }
                    } ?: false
                }.map { it.range.first }.toSet()
        // Every figure in the message must be accounted for — otherwise: no reading.
        for (f in plain.items) {
            // A single figure that fits no role rejects the whole reading. A partial answer is
            // never returned.
            if (!placed(foreignFits, groupedFigures, t, bases, bought, paid, otherPays, sol, f)) return null
        }
        // A buying word outside every solved item and group-buy phrase leaves the message unread.
        for (m in Problems.boughtWord.findAll(t)) {
            if (inside(bought, m.range.first) || m.range.first in groupedFigures) continue
            return null
        }
        // A buying verb must lead to a solved item, a kept figure or the payment before its
        // clause ends.
        val lines = Problems.joinedLines(t)
        Problems.buyVerb.findAll(lines).forEach { q ->
            val start = q.range.last + 1
            // A clause ends at punctuation, at a newline, at a period not followed by a digit (so
            // "2.5" stays whole) or at the next buying word.
            val stop = Regex("[\u060c,\u061b;!?\u061f\\n]|\\.(?!\\d)|\\s[\u0648\u0641]?(?:[\u0627\u0623\u0625]?\u0634\u062a\u0631|\u0634\u0631\u064a|\u0634\u0631\u062a|\u0634\u0631\u0649|bought|buys?)")
                .find(lines, start)?.range?.first ?: lines.length
            // A question word up to 20 characters before the verb, or a clause ending in "?" or
            // "؟", marks a question rather than a purchase.
            if (Regex(
                    "(?:^|[^\\p{L}])(?:\u0645\u0627|\u0643\u0645|how|what|which)(?:[^\\p{L}]|$)",
                    RegexOption.IGNORE_CASE,
                ).containsMatchIn(lines.substring(maxOf(0, q.range.first - 20), q.range.first)) ||
                (stop < lines.length && lines[stop] in "?\u061f")
            ) {
                // "كم ريال شريت أنا بالضبط" — a question about what was bought, not a
                // new purchase.
                return@forEach
            }
            if (sol?.items?.any { has(start, stop, it.start) } == true) {
                return@forEach
            }
            if (bases.any { has(start, stop, it.start) }) return@forEach
            if (paid != null && has(start, stop, paid.start)) return@forEach
            return null
        }
        // One line per solved item, showing its arithmetic.
        val items = sol?.items?.map {
            Found(
                value = it.subtotal, raw = text.substring(it.start, it.end),
                start = it.start, end = it.end,
                currency = sol.currency, skip = null, on = true,
                around = lineAround(text, it.start, it.end),
                breakdown = if (it.group) {
                    "${Problems.exact(it.qty)} → ${Problems.exact(it.subtotal)}"
                } else {
                    "${Problems.exact(it.qty)} × ${Problems.exact(it.unit)} = ${Problems.exact(it.subtotal)}"
                },
            )
        }.orEmpty()
        val curr = sol?.currency ?: plain.currency
        if (paid != null) {
            // Per-unit wording with nothing solved cannot be priced, so no reading is given.
            if (sol == null && Problems.perUnit(t)) return null
            // Gains come in; everything else goes out.
            val returned = bases.filter { isGain(t, plain, it) }.map { it.copy(flow = Flow.IN) }
            val returnSpans = bases.filterNot { isGain(t, plain, it) }
            val outgoing = (items + returnSpans).map { it.copy(flow = Flow.OUT) }
            if (outgoing.isEmpty()) return null // money paid with no known expenses
            val expenses = outgoing.fold(BigDecimal.ZERO) { a, f -> a + f.value }
            val incoming = returned.fold(BigDecimal.ZERO) { a, f -> a + f.value }
            // For example, paying 100 for items of 30 and 20 with a 5 refund gives known = 50 - 5
            // = 45.
            val known = expenses - incoming
            // A change figure must equal what was paid less the known cost.
            val strayChange = plain.items.filter { isRest(t, it) }
            // Continuing that example, any change figure must equal 100 - 45 = 55, or the reading
            // is dropped.
            if (strayChange.any { it.value.compareTo(paid.value - known) != 0 }) return null
            // The amount paid must be positive; it enters as income.
            if (paid.value <= BigDecimal.ZERO) return null
            val payRaw = text.substring(paid.start, paid.end)
            return Reading(
                (
                    listOf(
                        Found(
                            paid.value, payRaw, paid.start, paid.end, curr, null, true,
                            lineAround(text, paid.start, paid.end), Flow.IN,
                        ),
                    ) + returned + outgoing
                    ).sortedBy { it.start },
                curr,
                null,
                null,
            )
        }
        // Without a payment the figures carry no flow and the total is their plain sum.
        val all = (items + bases.map { it.copy(flow = Flow.NONE) }).sortedBy { it.start }
        return Reading(all, curr, null, null, all.fold(BigDecimal.ZERO) { a, f -> a + f.value })
    }

    private fun inside(list: List<IntRange>, i: Int) = list.any { i in it }

    /**
     * The two ranges overlap; end offsets are exclusive.
     */
    private fun isPaid(paid: Problems.Paid?, f: Found) =
        paid != null && f.start < paid.end && f.end > paid.start

    /** True when a currency name stands right after the figure, or right before it on the
     *  same line. */
    private fun ownCurrency(t: String, f: Found): Boolean {
        if (f.bare) return true // a bare figure needs no currency of its own
        // Only the 14 characters after the figure are searched.
        if (currencyAfter.containsMatchIn(t.substring(f.end, minOf(t.length, f.end + 14)))) {
            return true
        }
        // Only the same line counts before the figure.
        val line = maxOf(0, f.start - 14).let { t.substring(it, f.start).substringAfterLast('\n') }
        return currencyBefore.containsMatchIn(line)
    }

}
