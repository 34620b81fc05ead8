package ae.aldelor.core

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.ln
import kotlin.math.max

/** Shared percentage arithmetic constants. */
internal val HUNDRED: BigDecimal = BigDecimal(100)
internal val TWO: BigDecimal = BigDecimal(2)

/**
 * Divides by one hundred by moving the decimal point, with no rounding context, so 12.5 becomes
 * exactly 0.125.
 */
internal fun BigDecimal.overHundred(): BigDecimal = movePointLeft(2)

/**
 * Percentage calculations: solving for a missing value, percent changes, stacked discounts, tax,
 * tips, margin and markup, growth, compounding steps, tolerance checks and comparing two numbers.
 *
 * Pure core, no Android. Each result type builds its own display [ResultRow]s.
 */
object PercentMath {

    /** Which one of (percent, value, result) [solve] computes from the other two. */
    enum class SolveTarget { RESULT, PERCENT, VALUE }

    /**
     * Whichever one of (percent, value, result) is the target, from the other two.
     *
     * Null when an input it needs is missing, or when solving for the value with a zero percent.
     */
    fun solve(target: SolveTarget, percent: BigDecimal?, value: BigDecimal?, result: BigDecimal?): BigDecimal? =
        when (target) {
            SolveTarget.RESULT -> if (percent == null || value == null) null
            else Num.divide(percent.multiply(value), HUNDRED)

            SolveTarget.PERCENT -> if (value == null || result == null) null
            else Num.divide(result.multiply(HUNDRED), value)

            // A zero percent is refused here before dividing. RESULT never divides, and PERCENT
            // leaves a zero value to Num.divide.
            SolveTarget.VALUE -> if (percent == null || result == null || percent.signum() == 0) null
            else Num.divide(result.multiply(HUNDRED), percent)
        }

    /**
     * A value raised and lowered by the same percent, with the reverse changes shown alongside.
     */
    data class ChangeResult(
        val original: BigDecimal,
        val percent: BigDecimal,
        val increased: BigDecimal,
        val decreased: BigDecimal,
        val delta: BigDecimal,
    ) {
        /**
         * The rows are rebuilt on every read. The two reverse rows treat the original as the final
         * value. The decrease row negates the percent, so at 100% it has no answer and shows "—".
         */
        val rows: List<ResultRow>
            get() = listOf(
                ResultRow("Increased by ${Num.percent(percent)}", Num.string(increased), "+${Num.string(delta)}", weight = ResultRow.Weight.HEADLINE, tone = ResultRow.Tone.UP),
                ResultRow("Decreased by ${Num.percent(percent)}", Num.string(decreased), "−${Num.string(delta)}", weight = ResultRow.Weight.HEADLINE, tone = ResultRow.Tone.DOWN),
                ResultRow("Amount of the change", Num.string(delta)),
                ResultRow(
                    "Before a ${Num.percent(percent)} increase", reverseChange(original, percent)?.let { Num.string(it) } ?: "—",
                    note = "reverse: original was this before the rise", weight = ResultRow.Weight.DETAIL,
                ),
                ResultRow(
                    "Before a ${Num.percent(percent)} decrease", reverseChange(original, percent.negate())?.let { Num.string(it) } ?: "—",
                    note = "reverse: original was this before the drop", weight = ResultRow.Weight.DETAIL,
                ),
            )
    }

    /**
     * A negative percent lowers the value. 200 at 15 gives 230, and at −15 gives 170.
     */
    fun applyChange(value: BigDecimal, percent: BigDecimal): BigDecimal =
        value.add(value.multiply(percent).overHundred())

    fun reverseChange(finalValue: BigDecimal, percent: BigDecimal): BigDecimal? {
        // One plus the fraction. 115 after a 15% rise was 115 ÷ 1.15 = 100. At −100 the factor is
        // zero and null is returned.
        val factor = BigDecimal.ONE.add(percent.overHundred())
        return if (factor.signum() == 0) null else Num.divide(finalValue, factor)
    }

    fun change(value: BigDecimal, percent: BigDecimal): ChangeResult {
        // One delta serves both directions, so increased and decreased sit symmetrically about the
        // original. 80 at 25% gives 100 and 60.
        val delta = value.multiply(percent).overHundred()
        return ChangeResult(
            original = value,
            percent = percent,
            increased = value.add(delta),
            decreased = value.subtract(delta),
            delta = delta,
        )
    }

    // ---- Discount stacking ----------------------------------------------------------------

    /**
     * Successive discounts. Each one applies to the price left after the previous one, which is
     * why stacked discounts aren't the same as one discount of their sum.
     */
    data class DiscountResult(
        val original: BigDecimal,
        val discounts: List<BigDecimal>,
        val finalPrice: BigDecimal,
        /** What was taken off the original price, as a raw amount. */
        val saved: BigDecimal,
        /** One discount at this percent would have priced the item exactly the same. */
        val effectivePercent: BigDecimal,
    ) {
        val rows: List<ResultRow>
            get() = buildList {
                add(ResultRow("You pay", Num.money(finalPrice), weight = ResultRow.Weight.HEADLINE))
                add(ResultRow("You save", Num.money(saved), weight = ResultRow.Weight.HEADLINE))
                add(ResultRow("Effective discount", Num.percent(effectivePercent, 4)))
                add(ResultRow("Original price", Num.money(original), weight = ResultRow.Weight.DETAIL))
                // The comparison only appears with two or more discounts. 20 then 10 gives a gap
                // of 30 − 28 = 2 pp.
                if (discounts.size > 1) {
                    val summed = discounts.fold(BigDecimal.ZERO) { acc, d -> acc.add(d) }
                    add(ResultRow("Stacked discounts", discounts.joinToString(" then ") { "${Num.percent(it)} off" }))
                    add(
                        ResultRow(
                            "Not the same as ${Num.percent(summed)}",
                            "gap of ${Num.string(summed.subtract(effectivePercent), 4)} pp",
                            note = "stacked discounts apply to a shrinking base",
                            weight = ResultRow.Weight.DETAIL,
                        )
                    )
                }
                // The complement of the effective discount: a 28% effective discount means paying
                // 72% of list.
                add(
                    ResultRow(
                        "You pay this share of list",
                        Num.percent(HUNDRED.subtract(effectivePercent)),
                        weight = ResultRow.Weight.DETAIL,
                    )
                )
            }
    }

    fun discount(original: BigDecimal, percents: List<BigDecimal>): DiscountResult {
        // Each one bites the price that's left, not the original — the whole point.
        var price = original
        // Each discount takes its cut from the running price. 100 with 20 then 10 becomes 80, then
        // 72: saved 28, effective 28%, not 30. An empty list leaves the price at the original with
        // nothing saved.
        for (p in percents) price = price.subtract(price.multiply(p).overHundred())
        val saved = original.subtract(price)
        // A zero original is answered as a 0% effective discount rather than being divided by.
        val effective = if (original.signum() == 0) BigDecimal.ZERO
        else Num.divide(saved.multiply(HUNDRED), original) ?: BigDecimal.ZERO
        return DiscountResult(original, percents, price, saved, effective)
    }

    // ---- Tax ------------------------------------------------------------------------------

    /**
     * VAT (or any tax) both ways round: from a net price you add the tax on *top*, from a gross
     * price you take it back *out* by dividing by one plus the rate. Subtracting the rate gives a
     * different and wrong answer.
     */
    data class TaxResult(
        val net: BigDecimal,
        val tax: BigDecimal,
        val gross: BigDecimal,
        val rate: BigDecimal,
    ) {
        val rows: List<ResultRow>
            get() = listOf(
                ResultRow("Gross (incl. tax)", Num.money(gross), weight = ResultRow.Weight.HEADLINE),
                ResultRow("Tax at ${Num.percent(rate)}", Num.money(tax), weight = ResultRow.Weight.HEADLINE),
                ResultRow("Net (excl. tax)", Num.money(net), weight = ResultRow.Weight.PRIMARY),
                ResultRow(
                    "Tax as share of gross",
                    if (gross.signum() == 0) "—" else Num.percent(Num.divide(tax.multiply(HUNDRED), gross) ?: BigDecimal.ZERO),
                    weight = ResultRow.Weight.DETAIL,
                ),
            )
    }

    fun taxFromNet(net: BigDecimal, rate: BigDecimal): TaxResult {
        val tax = net.multiply(rate).overHundred()
        return TaxResult(net, tax, net.add(tax), rate)
    }

    /** Splits a gross amount into net and tax; null when one plus the rate is zero or the division fails. */
    fun taxFromGross(gross: BigDecimal, rate: BigDecimal): TaxResult? {
        val factor = BigDecimal.ONE.add(rate.overHundred())
        // A rate of −100 makes the divisor zero, so there is no net to recover.
        if (factor.signum() == 0) return null
        val net = Num.divide(gross, factor) ?: return null
        // Tax is taken as gross less net, so net + tax reproduces gross exactly even when the
        // division rounds. 115 at 15% gives net 100 and tax 15.
        return TaxResult(net, gross.subtract(net), gross, rate)
    }

    // ---- Tip / split bill -----------------------------------------------------------------

    /** How [tip] rounds the total and each person's share. */
    enum class SplitRounding(val label: String) {
        EXACT("Exact"),
        ROUND_PERSON_UP("Round each person up"),
        ROUND_TOTAL_UP("Round total up"),
    }

    /** A tip as a percentage of the bill, split between [people]. */
    data class TipResult(
        val bill: BigDecimal,
        val tipRate: BigDecimal,
        /** The tip actually paid: the total less the bill, rounding included. */
        val tip: BigDecimal,
        /** What the table puts in the middle, rounding included. */
        val total: BigDecimal,
        val people: Int,
        val perPerson: BigDecimal,
        val perPersonTip: BigDecimal,
        /** What rounding cost over the exact tip, signed. */
        val roundingAdjustment: BigDecimal,
    ) {
        val rows: List<ResultRow>
            get() = buildList {
                add(ResultRow("Total to pay", Num.money(total), weight = ResultRow.Weight.HEADLINE))
                add(ResultRow("Tip at ${Num.percent(tipRate)}", Num.money(tip), weight = ResultRow.Weight.HEADLINE))
                // Per-person rows are omitted for a single payer, where they would repeat the
                // totals.
                if (people > 1) {
                    add(ResultRow("Each of $people pays", Num.money(perPerson), weight = ResultRow.Weight.HEADLINE))
                    add(ResultRow("Tip per person", Num.money(perPersonTip)))
                }
                add(ResultRow("Bill before tip", Num.money(bill), weight = ResultRow.Weight.DETAIL))
                // The row appears in any mode once rounding moved the tip, including the small
                // EXACT residue.
                if (roundingAdjustment.signum() != 0) {
                    add(ResultRow("Rounded up by", Num.money(roundingAdjustment), note = "extra on top of the exact tip", weight = ResultRow.Weight.DETAIL))
                }
            }
    }

    fun tip(
        bill: BigDecimal,
        rate: BigDecimal,
        people: Int,
        rounding: SplitRounding = SplitRounding.EXACT,
    ): TipResult {
        // Fewer than one person counts as one.
        val n = max(1, people)
        val nB = BigDecimal(n)
        val exactTip = bill.multiply(rate).overHundred()
        var total = bill.add(exactTip)
        var each = Num.divide(total, nB) ?: BigDecimal.ZERO
        when (rounding) {
            SplitRounding.EXACT -> {
                // Each share and the total are rounded to two places independently, so each × n
                // need not equal total. Under EXACT the adjustment is only the two-decimal
                // residue, and it can be of either sign.
                each = Num.round(each, 2); total = Num.round(total, 2)
            }
            SplitRounding.ROUND_PERSON_UP -> {
                // Shares go up to whole units and the total is rebuilt from them, so here each × n
                // always equals total.
                each = Num.round(each, 0, RoundingMode.CEILING); total = each.multiply(nB)
            }
            SplitRounding.ROUND_TOTAL_UP -> {
                // The total goes up to a whole unit first and is then shared out. 115 for 3
                // becomes 116, then 38.67 each, which may not multiply back to the total.
                total = Num.round(total, 0, RoundingMode.CEILING); each = Num.round(Num.divide(total, nB) ?: BigDecimal.ZERO, 2)
            }
        }
        // The tip per person comes from the rounded total, so the two reconcile.
        val paidTip = total.subtract(bill)
        val eachTip = Num.round(Num.divide(paidTip, nB) ?: BigDecimal.ZERO, 2)
        // paidTip is the total less the bill, so the reported tip already carries the rounding.
        // For example, a 100 bill at 15% for 3 people under ROUND_PERSON_UP gives each 38.333… →
        // 39, total 117 and tip 17. The adjustment against the exact 15 is then 2.
        return TipResult(bill, rate, paidTip, total, n, each, eachTip, paidTip.subtract(exactTip))
    }

    // ---- Margin, markup and price ---------------------------------------------------------

    /**
     * Profit measured against cost (markup) and against selling price (margin) — they're not
     * interchangeable, and a percentage of "profit" is ambiguous until the base is named.
     */
    data class MarginResult(
        val cost: BigDecimal,
        val price: BigDecimal,
        val profit: BigDecimal,
        val margin: BigDecimal?,
        val markup: BigDecimal?,
    ) {
        val rows: List<ResultRow>
            get() = buildList {
                add(ResultRow.signed("Profit", Num.money(profit), profit, weight = ResultRow.Weight.HEADLINE))
                add(ResultRow("Margin", margin?.let { Num.percent(it, 4) } ?: "—", "profit ÷ selling price", weight = ResultRow.Weight.HEADLINE))
                add(ResultRow("Markup", markup?.let { Num.percent(it, 4) } ?: "—", "profit ÷ cost", weight = ResultRow.Weight.HEADLINE))
                add(ResultRow("Cost", Num.money(cost), weight = ResultRow.Weight.DETAIL))
                add(ResultRow("Selling price", Num.money(price), weight = ResultRow.Weight.DETAIL))
                // compareTo ignores scale, so 20 and 20.00 count as equal and the row is skipped.
                if (margin != null && markup != null && margin.compareTo(markup) != 0) {
                    add(ResultRow("Margin and markup differ by", "${Num.string(markup.subtract(margin), 4)} pp", "the same profit, measured against different bases", weight = ResultRow.Weight.DETAIL))
                }
                // Cost is checked explicitly before the ratio, so a zero cost never reaches the
                // division.
                if (cost.signum() != 0) {
                    Num.divide(price, cost)?.let { add(ResultRow("Price ÷ cost", "×${Num.string(it)}", weight = ResultRow.Weight.DETAIL)) }
                }
            }
    }

    fun margin(cost: BigDecimal, price: BigDecimal): MarginResult {
        val profit = price.subtract(cost)
        // Same profit over two bases. Cost 80 and price 100 give profit 20, margin 20% and markup
        // 25%. A null from Num.divide shows as "—" in the rows.
        return MarginResult(cost, price, profit, Num.divide(profit.multiply(HUNDRED), price), Num.divide(profit.multiply(HUNDRED), cost))
    }

    /** price = cost ÷ (1 − margin). At a 100% margin there is no finite price. */
    fun priceForMargin(cost: BigDecimal, margin: BigDecimal): BigDecimal? {
        // The margin is taken as a fraction off one. Cost 80 at a 20% margin is 80 ÷ 0.8 = 100.
        val denom = BigDecimal.ONE.subtract(margin.overHundred())
        return if (denom.signum() == 0) null else Num.divide(cost, denom)
    }

    /** price = cost × (1 + markup) — cost as the base, which is what "markup" means. */
    fun priceForMarkup(cost: BigDecimal, markup: BigDecimal): BigDecimal =
        cost.add(cost.multiply(markup).overHundred())

    // ---- Growth ---------------------------------------------------------------------------

    /**
     * What a series grew by, and at what *compound* rate.
     *
     * CAGR is [Num.power] of the ratio by the reciprocal of the periods, less one. Without a
     * positive start, end and span there is no compound rate, so those inputs answer null rather
     * than guess.
     */
    data class GrowthResult(
        val start: BigDecimal,
        val end: BigDecimal,
        val periods: BigDecimal,
        /** Simple total change, as a percent of [start]. */
        val totalChange: BigDecimal?,
        val cagr: BigDecimal?,
        /** Periods to double at the CAGR. */
        val doublingPeriods: BigDecimal?,
    ) {
        val rows: List<ResultRow>
            get() = buildList {
                // When the CAGR is undefined, the total change becomes the first row.
                cagr?.let {
                    add(ResultRow.signed("Growth per period", Num.percent(it, 4, true), it, "compound rate", ResultRow.Weight.HEADLINE))
                }
                totalChange?.let {
                    add(ResultRow.signed("Total change", Num.percent(it, 4, true), it, weight = ResultRow.Weight.HEADLINE))
                }
                add(ResultRow("Start → End", "${Num.string(start)} → ${Num.string(end)}"))
                add(ResultRow("Over", "${Num.string(periods)} periods", weight = ResultRow.Weight.DETAIL))
                doublingPeriods?.let {
                    add(
                        ResultRow(
                            "Doubles every", "${Num.string(it, 2)} periods",
                            note = "at this compound rate", weight = ResultRow.Weight.DETAIL,
                        )
                    )
                }
            }
    }

    fun growth(start: BigDecimal, end: BigDecimal, periods: BigDecimal): GrowthResult {
        // Dividing by |start| keeps the sign meaning "direction of change" even for a negative
        // start: −50 → −25 is +50%.
        val total = Num.divide(end.subtract(start).multiply(HUNDRED), Num.abs(start))
        // Geometric: defined only for a positive start, a positive end and a positive span.
        val growthFactor = if (start.signum() > 0 && end.signum() > 0 && periods.signum() > 0) {
            // The exponent is passed as a double, so CAGR is only as precise as double arithmetic.
            // 100 → 121 over 2 periods gives a ratio of 1.21, raised to 0.5 that is 1.1, so the
            // CAGR is 10.
            Num.divide(end, start)?.let { Num.power(it, 1.0 / Num.double(periods)) }
        } else null
        val cagr = growthFactor?.let { Num.round(it.subtract(BigDecimal.ONE).multiply(HUNDRED), 8) }
        val doubling = growthFactor?.let { factor ->
            val g = Num.double(factor)
            // Doubling time is ln 2 ÷ ln g and exists only for real growth. At 1.1 it is about
            // 7.27 periods, and a flat or shrinking series gets null and no row.
            // BigDecimal(double) keeps the full binary expansion, hence the rounding to 6.
            if (g > 1.0) Num.round(BigDecimal(ln(2.0) / ln(g)), 6) else null
        }
        return GrowthResult(start, end, periods, total, cagr, doubling)
    }

    // ---- Cumulative percent ladders -------------------------------------------------------

    /**
     * A ladder of percent changes — inflation year after year, a price raised in tiers, a deposit
     * growing month by month. Each step bites the running value, so the total isn't the sum of the
     * steps.
     *
     * Kept separate from [GrowthResult] on purpose: that answers "what is the compound *rate* over
     * this span"; this answers "these steps happened — what's left", and shows every intermediate
     * value.
     */
    data class CompoundResult(
        val start: BigDecimal,
        val steps: List<BigDecimal>,
        /** One entry per step — where the value stood after it. */
        val running: List<BigDecimal>,
        val end: BigDecimal,
        /** From start to end as a single percent change; null when [start] is zero. */
        val cumulativePercent: BigDecimal?,
        /** What just adding the steps together would have claimed — not what the end value is. */
        val naiveSum: BigDecimal,
    ) {
        val rows: List<ResultRow>
            get() = buildList {
                add(ResultRow("Final value", Num.string(end), weight = ResultRow.Weight.HEADLINE))
                cumulativePercent?.let {
                    add(ResultRow.signed("Cumulative change", Num.percent(it, 4, true), it, weight = ResultRow.Weight.HEADLINE))
                    // The version of the answer that is wrong, shown beside the right one — because
                    // "+5% then +5%" is "+10.25%", not "+10%", and a single number doesn't explain that.
                    add(
                        ResultRow(
                            "Adding the steps up gives", Num.percent(naiveSum, signed = true),
                            note = "off by ${Num.string(naiveSum.subtract(it), 4)} pp — percentages compound, they don't add",
                            weight = ResultRow.Weight.DETAIL,
                        )
                    )
                }
                // running holds exactly one entry per step, so steps[i] is always in range.
                for (i in running.indices) {
                    add(
                        ResultRow(
                            "After step ${i + 1} (${Num.percent(steps[i], signed = true)})",
                            Num.string(running[i]),
                            weight = ResultRow.Weight.DETAIL,
                        )
                    )
                }
            }
    }

    fun compound(start: BigDecimal, steps: List<BigDecimal>): CompoundResult {
        val running = ArrayList<BigDecimal>()
        var value = start
        for (s in steps) {
            // Each step multiplies the running value. 100 at +5 then +5 gives 105, then 110.25. No
            // steps leaves end equal to start with an empty ladder.
            value = value.add(value.multiply(s).overHundred())
            running.add(value)
        }
        // As in growth, |start| keeps the sign as the direction. −50% then +50% on 100 gives 75:
        // cumulative −25 against a naive sum of 0.
        val cumulative = Num.divide(value.subtract(start).multiply(HUNDRED), Num.abs(start))
        val naive = steps.fold(BigDecimal.ZERO) { acc, s -> acc.add(s) }
        return CompoundResult(start, steps, running, value, cumulative, naive)
    }

    // ---- Tolerance ------------------------------------------------------------------------

    /**
     * How far a measured value is from the expected one, and whether that is within an optional
     * percent tolerance.
     */
    data class ToleranceResult(
        val expected: BigDecimal,
        val measured: BigDecimal,
        val absoluteError: BigDecimal,
        /** |measured - expected| / |expected| as a percent — null when expected is zero, where it is undefined. */
        val percentError: BigDecimal?,
        val withinTolerance: Boolean?,
        val tolerance: BigDecimal?,
    ) {
        val rows: List<ResultRow>
            get() = buildList {
                add(
                    ResultRow(
                        "Percent error", percentError?.let { Num.percent(it, 6) } ?: "—",
                        note = "|measured − expected| ÷ |expected|", weight = ResultRow.Weight.HEADLINE,
                    )
                )
                add(ResultRow("Absolute error", Num.string(absoluteError)))
                val deviation = measured.subtract(expected)
                add(
                    ResultRow.signed(
                        "Signed deviation", Num.string(deviation, 6), deviation,
                        if (measured >= expected) "over" else "under",
                    )
                )
                // Pass or fail only when a tolerance was given and the percent error is defined.
                if (tolerance != null && withinTolerance != null) {
                    add(
                        ResultRow(
                            "Against ±${Num.percent(tolerance)} tolerance",
                            if (withinTolerance) "PASS" else "FAIL",
                            weight = ResultRow.Weight.HEADLINE,
                            tone = if (withinTolerance) ResultRow.Tone.UP else ResultRow.Tone.DOWN,
                        )
                    )
                }
            }
    }

    fun tolerance(expected: BigDecimal, measured: BigDecimal, tolerance: BigDecimal?): ToleranceResult {
        val absolute = Num.abs(measured.subtract(expected))
        val pct = Num.divide(absolute.multiply(HUNDRED), Num.abs(expected))
        // The limit is inclusive: exactly at the tolerance passes. Expected 200 and measured 203
        // give 1.5%, which passes at ±1.5. compareTo ignores scale, so 1.5 and 1.50 compare equal.
        val within = if (tolerance != null && pct != null) pct.compareTo(tolerance) <= 0 else null
        return ToleranceResult(expected, measured, absolute, pct, within, tolerance)
    }


    /**
     * Two numbers, every way of comparing them — and honest about which framing answers which
     * question. "What changed" and "how far apart" are different questions with different answers,
     * and collapsing to one hides whichever one you didn't ask for.
     */
    data class Relationship(val a: BigDecimal, val b: BigDecimal) {

        /** A as a percent *of* B. */
        val aOfB: BigDecimal? get() = Num.divide(a.multiply(HUNDRED), b)

        /** B as a percent of A. Asymmetric with [aOfB]; both are shown because neither is wrong. */
        val bOfA: BigDecimal? get() = Num.divide(b.multiply(HUNDRED), a)

        /** The change A to B, relative to A. Null when A is zero. */
        val changeAToB: BigDecimal? get() =
            Num.divide(b.subtract(a).multiply(HUNDRED), Num.abs(a))

        /** The change B to A, relative to B. */
        val changeBToA: BigDecimal? get() =
            Num.divide(a.subtract(b).multiply(HUNDRED), Num.abs(b))

        /** Relative to the mean of the two — symmetric, and the honest answer when neither is "the" base. */
        val symmetricDifference: BigDecimal? get() {
            val mean = Num.divide(a.add(b), TWO) ?: return null
            // When a = −b the mean is zero and there is no base, so the row is skipped. With A 50
            // and B 40 the result is |10| ÷ 45, about 22.22%.
            return if (mean.signum() == 0) null else Num.divide(Num.abs(a.subtract(b)).multiply(HUNDRED), Num.abs(mean))
        }

        /**
         * This is the same number as percentagePoints. Both are kept because each is labelled for
         * a different question. The sign is B − A.
         */
        val absoluteDifference: BigDecimal get() = b.subtract(a)

        /** For when A and B are themselves percentages: a rate moving from 10% to 12% moved two
         *  points, where the percentage change would say 20%. */
        val percentagePoints: BigDecimal get() = b.subtract(a)

        /** B ÷ A as a multiplier. */
        val multiplier: BigDecimal? get() = Num.divide(b, a)

        /** The arithmetic mean of A and B. */
        val mean: BigDecimal? get() = Num.divide(a.add(b), TWO)

        val rows: List<ResultRow>
            get() = buildList {
                val change = changeAToB
                if (change != null) {
                    // A zero change is labelled an increase.
                    val direction = if (change.signum() >= 0) "increase" else "decrease"
                    // When B as a share of A is undefined, the note falls back to the direction
                    // alone. With A 50 and B 40 it reads "decrease — B is 80% of A".
                    val note = bOfA?.let { "$direction — B is ${Num.percent(it)} of A" } ?: direction
                    add(ResultRow.signed("Change A → B", Num.percent(change, signed = true), change, note, weight = ResultRow.Weight.HEADLINE))
                } else {
                    add(
                        ResultRow(
                            "Change A → B", "undefined",
                            note = "A is zero", weight = ResultRow.Weight.HEADLINE,
                        )
                    )
                }

                // Every framing gets its own labelled row.
                symmetricDifference?.let {
                    add(
                        ResultRow(
                            "Percentage difference", Num.percent(it),
                            note = "relative to the mean of A and B", weight = ResultRow.Weight.HEADLINE,
                        )
                    )
                }
                add(ResultRow.signed("Absolute difference (B − A)", Num.string(absoluteDifference), absoluteDifference))
                aOfB?.let { add(ResultRow("A is this much of B", Num.percent(it))) }
                bOfA?.let { add(ResultRow("B is this much of A", Num.percent(it))) }
                // The reverse trip uses B as its base. 50 → 40 is −20%, while 40 → 50 is +25%.
                changeBToA?.let {
                    add(
                        ResultRow.signed(
                            "Change B → A", Num.percent(it, signed = true), it,
                            "the reverse trip is not the same number", weight = ResultRow.Weight.DETAIL,
                        )
                    )
                }
                multiplier?.let {
                    add(ResultRow("B ÷ A", "×${Num.string(it)}", weight = ResultRow.Weight.DETAIL))
                    // The ratio is fixed to 1 on A's side, so A 50 and B 40 read 1 : 0.8.
                    add(ResultRow("Ratio A : B", "1 : ${Num.string(it)}", weight = ResultRow.Weight.DETAIL))
                }
                // This row is shown whatever A and B are, because the code cannot tell whether
                // they are percentages.
                add(
                    ResultRow(
                        "If A and B are percentages", "${Num.string(percentagePoints, 6)} pp",
                        note = "percentage-point difference", weight = ResultRow.Weight.DETAIL,
                    )
                )
                mean?.let { add(ResultRow("Mean of A and B", Num.string(it), weight = ResultRow.Weight.DETAIL)) }
            }
    }


}
