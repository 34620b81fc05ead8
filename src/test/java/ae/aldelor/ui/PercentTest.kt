package ae.aldelor.ui

import ae.aldelor.MainActivity
import ae.aldelor.core.PercentMath
import ae.aldelor.core.PercentMath.SolveTarget
import ae.aldelor.core.PercentMath.SplitRounding
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** The nine percentage tools, each run from the Percent tab. */
@RunWith(RobolectricTestRunner::class)
class PercentTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun tool(label: String) {
        rule.onNodeWithText("Percent").performClick()
        rule.onNodeWithText(label).performScrollTo().performClick()
        rule.waitForIdle()
    }

    private fun type(label: String, value: String) =
        rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(value)

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun shows(text: String) = rule.onAllNodesWithText(text).onFirst().assertExists()

    private val empty = "Enter numbers to see the result."

    @Test
    fun compare() {
        tool("Compare")
        type("Value A — the starting point", "100"); type("Value B — the comparison", "125")
        shows("+25%"); shows("22.2222%")
        type("Value A — the starting point", "0")
        shows("undefined")
        type("Value B — the comparison", "x")
        shows(empty)
    }

    @Test
    fun solve() {
        tool("Solve")
        type("Value (V)", "80")
        shows("12")                             // 15% of 80
        click("R is what % of V?")
        type("Result (R)", "20")
        shows("25%")
        click("R is P% of what?")
        type("Percent (P)", "0")
        shows(empty)
    }

    @Test
    fun changeAndChain() {
        tool("Increase / decrease")
        type("Value", "200"); type("Percentage", "15")
        shows("230"); shows("170")
        type("Value", "100"); type("Steps, separated by commas", "10, -10")
        shows("99"); shows("-1%")
        type("Value", "abc")
        shows(empty)
    }

    @Test
    fun discount() {
        tool("Discount")
        type("List price", "100"); type("Discount %", "20, 10")
        shows("72.00"); shows("28%")
        click("50%")
        shows("50.00")
        type("Discount %", "20, x")
        shows(empty)
    }

    @Test
    fun tax() {
        tool("Tax / VAT")
        type("Amount before tax", "1000"); click("15%")
        shows("1,150.00"); shows("150.00")
        click("Back tax out of a total")
        type("Total including tax", "115")
        shows("100.00"); shows("15.00")
        type("Tax rate", "-100")                // 1 + rate is zero
        shows(empty)
    }

    @Test
    fun tipAndSplit() {
        tool("Tip & Split")
        type("Bill amount", "100"); type("Tip", "15")
        rule.onNodeWithContentDescription("Fewer people").performScrollTo().performClick()
        shows("115.00"); shows("38.33")
        click("Round each person up")
        shows("117.00"); shows("39.00")
        type("Bill amount", "")
        shows(empty)
    }

    @Test
    fun marginAndMarkup() {
        tool("Margin & Markup")
        type("Cost", "80"); type("Selling price", "100")
        shows("20%"); shows("25%")
        click("Swap cost and selling price")
        shows("-25%")
        type("Cost", "80"); click("Price for a markup"); type("Target markup", "25")
        shows("100.00")
        click("Price for a margin"); type("Target margin", "100")
        shows(empty)
    }

    @Test
    fun growthIsRememberedAcrossARestart() {
        tool("Growth")
        type("Starting value", "100"); type("Ending value", "121"); type("Periods", "2")
        shows("+10%"); shows("+21%")
        type("Periods", "0")
        shows("+21%"); rule.onNodeWithText("+10%").assertDoesNotExist()
        type("Starting value", "abc")
        shows(empty)
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Percent").performClick()
        shows("Starting value")
    }

    @Test
    fun tolerance() {
        tool("Tolerance")
        type("Expected value", "200"); type("Measured value", "203"); type("Tolerance", "1.5")
        shows("1.5%"); shows("PASS")
        type("Tolerance", "1")
        shows("FAIL")
        type("Expected value", "0")
        shows("—"); rule.onNodeWithText("FAIL").assertDoesNotExist()
        type("Measured value", "")
        shows(empty)
    }
}

/** The rules of [PercentMath] the tools rest on. */
class PercentMathTest {
    private fun d(s: String) = BigDecimal(s)
    private fun eq(expected: String, actual: BigDecimal?) = assertEquals(0, d(expected).compareTo(actual!!))

    @Test
    fun solveEachTarget() {
        eq("30", PercentMath.solve(SolveTarget.RESULT, d("15"), d("200"), null))
        eq("15", PercentMath.solve(SolveTarget.PERCENT, null, d("200"), d("30")))
        eq("200", PercentMath.solve(SolveTarget.VALUE, d("15"), null, d("30")))
        assertNull(PercentMath.solve(SolveTarget.VALUE, d("0"), null, d("30")))
        assertNull(PercentMath.solve(SolveTarget.PERCENT, null, d("0"), d("30")))
        assertNull(PercentMath.solve(SolveTarget.RESULT, null, d("200"), null))
    }

    @Test
    fun changesCompoundAndReverse() {
        val c = PercentMath.change(d("80"), d("25"))
        eq("100", c.increased); eq("60", c.decreased)
        eq("100", PercentMath.reverseChange(d("115"), d("15")))
        assertNull(PercentMath.reverseChange(d("100"), d("-100")))
        val ladder = PercentMath.compound(d("100"), listOf(d("5"), d("5")))
        eq("110.25", ladder.end); eq("10.25", ladder.cumulativePercent); eq("10", ladder.naiveSum)
        assertNull(PercentMath.compound(d("0"), listOf(d("5"))).cumulativePercent)
    }

    @Test
    fun discountsStackAndTaxBothWays() {
        val r = PercentMath.discount(d("100"), listOf(d("20"), d("10")))
        eq("72", r.finalPrice); eq("28", r.effectivePercent)
        eq("0", PercentMath.discount(d("0"), listOf(d("20"))).effectivePercent)
        eq("120", PercentMath.taxFromNet(d("100"), d("20")).gross)
        val back = PercentMath.taxFromGross(d("115"), d("15"))!!
        eq("100", back.net); eq("15", back.tax)
        assertNull(PercentMath.taxFromGross(d("100"), d("-100")))
    }

    @Test
    fun tipRounding() {
        val exact = PercentMath.tip(d("100"), d("15"), 3)
        eq("115", exact.total); eq("38.33", exact.perPerson)
        val each = PercentMath.tip(d("100"), d("15"), 3, SplitRounding.ROUND_PERSON_UP)
        eq("39", each.perPerson); eq("117", each.total); eq("17", each.tip); eq("2", each.roundingAdjustment)
        val total = PercentMath.tip(d("100"), d("15.5"), 3, SplitRounding.ROUND_TOTAL_UP)
        eq("116", total.total); eq("38.67", total.perPerson)
        assertEquals(1, PercentMath.tip(d("100"), d("10"), 0).people)
    }

    @Test
    fun marginGrowthToleranceAndComparison() {
        val m = PercentMath.margin(d("80"), d("100"))
        eq("20", m.margin); eq("25", m.markup)
        assertNull(PercentMath.margin(d("0"), d("0")).margin)
        eq("100", PercentMath.priceForMargin(d("80"), d("20")))
        assertNull(PercentMath.priceForMargin(d("80"), d("100")))
        eq("100", PercentMath.priceForMarkup(d("80"), d("25")))
        val g = PercentMath.growth(d("100"), d("121"), d("2"))
        eq("10", g.cagr); eq("21", g.totalChange)
        assertNull(PercentMath.growth(d("-50"), d("-25"), d("1")).cagr)
        eq("50", PercentMath.growth(d("-50"), d("-25"), d("1")).totalChange)
        assertNull(PercentMath.growth(d("100"), d("90"), d("1")).doublingPeriods)
        assertEquals(true, PercentMath.tolerance(d("200"), d("203"), d("1.5")).withinTolerance)
        assertEquals(false, PercentMath.tolerance(d("200"), d("203"), d("1.49")).withinTolerance)
        assertNull(PercentMath.tolerance(d("0"), d("1"), d("5")).withinTolerance)
        val rel = PercentMath.Relationship(d("50"), d("40"))
        eq("-20", rel.changeAToB); eq("25", rel.changeBToA); eq("22.2222222222", rel.symmetricDifference!!.setScale(10, java.math.RoundingMode.HALF_UP))
        assertNull(PercentMath.Relationship(d("0"), d("40")).changeAToB)
        assertNull(PercentMath.Relationship(d("5"), d("-5")).symmetricDifference)
    }
}
