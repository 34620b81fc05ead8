/*
 * Tests PercentMath's solver and its helpers for changes, stacked discounts, tax, tips, margin,
 * growth, compounding and tolerance. Values are compared through same, so scale is ignored. A null
 * result marks input the math can't take, such as a division by zero.
 */
package ae.aldelor.core

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Percent: the solver, changes, stacked discounts, tax, tips, margin and growth. */
class PercentTest {

    private fun d(s: String) = BigDecimal(s)
    private fun same(expected: String, actual: BigDecimal?) =
        assertTrue("expected $expected, got $actual", actual != null && d(expected).compareTo(actual) == 0)

    @Test
    fun solveFindsTheMissingValue() {
        // Two of percent, value and result give the third, so 15 % of 200 is 30 and back. Dividing
        // by a zero percent or value gives null.
        same("30", PercentMath.solve(PercentMath.SolveTarget.RESULT, d("15"), d("200"), null))
        same("15", PercentMath.solve(PercentMath.SolveTarget.PERCENT, null, d("200"), d("30")))
        same("200", PercentMath.solve(PercentMath.SolveTarget.VALUE, d("15"), null, d("30")))
        assertNull(PercentMath.solve(PercentMath.SolveTarget.VALUE, d("0"), null, d("30")))
        assertNull(PercentMath.solve(PercentMath.SolveTarget.PERCENT, null, d("0"), d("30")))
    }

    @Test
    fun changesDiscountsAndTax() {
        same("230", PercentMath.applyChange(d("200"), d("15")))
        // Reversing +15 % divides 115 by 1.15 to give 100. −100 % would divide by zero.
        same("100", PercentMath.reverseChange(d("115"), d("15")))
        assertNull(PercentMath.reverseChange(d("5"), d("-100")))
        val c = PercentMath.change(d("80"), d("25"))
        same("100", c.increased); same("60", c.decreased)

        val disc = PercentMath.discount(d("100"), listOf(d("20"), d("10")))
        // Discounts stack on the reduced price: 100 → 80 → 72, an effective 28 % rather than 30 %.
        same("72", disc.finalPrice); same("28", disc.saved); same("28", disc.effectivePercent)

        same("105", PercentMath.taxFromNet(d("100"), d("5")).gross)
        val back = PercentMath.taxFromGross(d("105"), d("5"))!!
        same("100", back.net); same("5", back.tax)
        assertNull(PercentMath.taxFromGross(d("105"), d("-100")))
    }

    @Test
    fun tipsSplitAndRound() {
        val up = PercentMath.tip(d("100"), d("15"), 3, PercentMath.SplitRounding.ROUND_PERSON_UP)
        // 115 / 3 is 38.33. Rounding each share up to 39 gives 117, a tip of 17 and 2 over.
        same("39", up.perPerson); same("117", up.total); same("17", up.tip); same("2", up.roundingAdjustment)
        val total = PercentMath.tip(d("100"), d("15"), 3, PercentMath.SplitRounding.ROUND_TOTAL_UP)
        same("115", total.total); same("38.33", total.perPerson)
        // Zero people counts as one, and the per-person rows are dropped.
        val alone = PercentMath.tip(d("80"), d("10"), 0)
        assertEquals(1, alone.people); same("88", alone.total)
        assertTrue(alone.rows.none { it.label.startsWith("Each") })
    }

    @Test
    fun marginMarkupGrowthAndCompounding() {
        val m = PercentMath.margin(d("80"), d("100"))
        same("20", m.margin); same("25", m.markup)
        same("100", PercentMath.priceForMargin(d("80"), d("20")))
        // A 100 % margin leaves no room for cost, so null.
        assertNull(PercentMath.priceForMargin(d("80"), d("100")))
        same("100", PercentMath.priceForMarkup(d("80"), d("25")))

        val g = PercentMath.growth(d("-50"), d("-25"), d("1"))
        // −50 to −25 is +50 %, measured against the size of the start.
        same("50", g.totalChange)
        same("10", Num.round(PercentMath.growth(d("100"), d("121"), d("2")).cagr!!, 6))
        val c = PercentMath.compound(d("100"), listOf(d("10"), d("-10")))
        // +10 % then −10 % ends at 99, which is −1 % overall.
        same("99", c.end); same("-1", c.cumulativePercent)
        val t = PercentMath.tolerance(d("200"), d("205"), d("2"))
        // 205 against 200 is off by 2.5 %, outside the 2 % allowed.
        same("2.5", t.percentError); assertEquals(false, t.withinTolerance)
        same("50", PercentMath.Relationship(d("100"), d("50")).bOfA)
    }
}
