/*
 * Drives the percentage tools through the real MainActivity under Robolectric and checks their
 * figures, then tests PercentMath's undefined cases directly. Each UI test opens one tool from the
 * Percent tab with tool(), fills labelled fields with type(), taps chips or switches with click()
 * and asserts text with shows(). Each UI test ends by feeding an unreadable, empty or degenerate
 * input and expecting the shared empty prompt. PercentMathTest calls the math with BigDecimal
 * inputs and checks which results come back null.
 */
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

    /**
     * performScrollTo brings the tool's tile on screen before the tap, and waitForIdle lets the
     * tool's screen settle before any field is looked up.
     */
    private fun tool(label: String) {
        rule.onNodeWithText("Percent").performClick()
        rule.onNodeWithText(label).performScrollTo().performClick()
        rule.waitForIdle()
    }

    /**
     * Needs both the label and a set-text action, so a field is found by its label and not by a
     * plain text with the same words; performTextReplacement overwrites whatever the field held.
     */
    private fun type(label: String, value: String) =
        rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(value)

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Takes the first of any matches, since a figure can appear in more than one place on a tool's
     * screen.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).onFirst().assertExists()

    /**
     * The prompt a tool shows when an input is empty, unreadable or leads to an undefined result.
     */
    private val empty = "Enter numbers to see the result."

    @Test
    fun compare() {
        tool("Compare")
        type("Value A — the starting point", "100"); type("Value B — the comparison", "125")
        // 100 to 125 is a 25% rise; 22.2222% is the difference over the mean, 25 / 112.5.
        shows("+25%"); shows("22.2222%")
        type("Value A — the starting point", "0")
        // A zero starting point leaves the change undefined.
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
        // 20 of 80 is 25%.
        shows("25%")
        click("R is P% of what?")
        type("Percent (P)", "0")
        // Solving for the whole divides by P, so zero percent gives no result.
        shows(empty)
    }

    @Test
    fun changeAndChain() {
        tool("Increase / decrease")
        type("Value", "200"); type("Percentage", "15")
        // 200 plus and minus 15% of 200.
        shows("230"); shows("170")
        type("Value", "100"); type("Steps, separated by commas", "10, -10")
        // 100 up 10% is 110, then down 10% is 99: a net change of -1%.
        shows("99"); shows("-1%")
        type("Value", "abc")
        shows(empty)
    }

    @Test
    fun discount() {
        tool("Discount")
        type("List price", "100"); type("Discount %", "20, 10")
        // Discounts stack: 100 less 20% is 80, less 10% of that is 72, so 28% off in all.
        shows("72.00"); shows("28%")
        click("50%")
        // The preset replaces the typed steps with a single 50% cut.
        shows("50.00")
        type("Discount %", "20, x")
        shows(empty)
    }

    @Test
    fun tax() {
        tool("Tax / VAT")
        type("Amount before tax", "1000"); click("15%")
        // 1000 plus 15% tax, and the tax alone.
        shows("1,150.00"); shows("150.00")
        click("Back tax out of a total")
        type("Total including tax", "115")
        // 115 divided by 1.15 gives 100 net and 15 tax.
        shows("100.00"); shows("15.00")
        type("Tax rate", "-100")                // 1 + rate is zero
        shows(empty)
    }

    @Test
    fun tipAndSplit() {
        tool("Tip & Split")
        type("Bill amount", "100"); type("Tip", "15")
        rule.onNodeWithContentDescription("Fewer people").performScrollTo().performClick()
        // The split here is three ways: 115 / 3 is 38.33.
        shows("115.00"); shows("38.33")
        click("Round each person up")
        // Each share rises to 39, so the three pay 117 in all.
        shows("117.00"); shows("39.00")
        type("Bill amount", "")
        shows(empty)
    }

    @Test
    fun marginAndMarkup() {
        tool("Margin & Markup")
        type("Cost", "80"); type("Selling price", "100")
        // Margin is the profit of 20 over the price of 100; markup is 20 over the cost of 80.
        shows("20%"); shows("25%")
        click("Swap cost and selling price")
        // With cost 100 and price 80, the margin is -20 / 80.
        shows("-25%")
        type("Cost", "80"); click("Price for a markup"); type("Target markup", "25")
        // A 25% markup on 80 is 100.
        shows("100.00")
        click("Price for a margin"); type("Target margin", "100")
        // A 100% margin leaves no part of the price for the cost, so no price exists and the
        // prompt shows.
        shows(empty)
    }

    @Test
    fun growthIsRememberedAcrossARestart() {
        tool("Growth")
        type("Starting value", "100"); type("Ending value", "121"); type("Periods", "2")
        // 100 to 121 over two periods is 10% a period, 21% in all.
        shows("+10%"); shows("+21%")
        type("Periods", "0")
        // Zero periods drops the per-period rate but keeps the total change.
        shows("+21%"); rule.onNodeWithText("+10%").assertDoesNotExist()
        type("Starting value", "abc")
        shows(empty)
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Percent").performClick()
        // After the activity is recreated, the Percent tab reopens on Growth, so its field label
        // is on screen.
        shows("Starting value")
    }

    @Test
    fun tolerance() {
        tool("Tolerance")
        type("Expected value", "200"); type("Measured value", "203"); type("Tolerance", "1.5")
        // 203 is 1.5% above 200, inside a 1.5% tolerance.
        shows("1.5%"); shows("PASS")
        type("Tolerance", "1")
        shows("FAIL")
        type("Expected value", "0")
        // With an expected value of zero the deviation shows a dash and no verdict.
        shows("—"); rule.onNodeWithText("FAIL").assertDoesNotExist()
        type("Measured value", "")
        shows(empty)
    }
}

/** The branches of [PercentMath] the tools rest on that core's PercentTest leaves out. */
class PercentMathTest {
    private fun d(s: String) = BigDecimal(s)

    @Test
    fun undefinedBasesAndLimits() {
        // Solving for the result with no percent given returns null.
        assertNull(PercentMath.solve(SolveTarget.RESULT, null, d("200"), null))
        assertNull(PercentMath.compound(d("0"), listOf(d("5"))).cumulativePercent)
        assertNull(PercentMath.margin(d("0"), d("0")).margin)
        // A negative start has no compound growth rate.
        assertNull(PercentMath.growth(d("-50"), d("-25"), d("1")).cagr)
        // A falling value never doubles.
        assertNull(PercentMath.growth(d("100"), d("90"), d("1")).doublingPeriods)
        assertEquals(true, PercentMath.tolerance(d("200"), d("203"), d("1.5")).withinTolerance)
        assertNull(PercentMath.tolerance(d("0"), d("1"), d("5")).withinTolerance)
        assertNull(PercentMath.Relationship(d("0"), d("40")).changeAToB)
        // 5 and -5 average to zero, the base of the symmetric difference.
        assertNull(PercentMath.Relationship(d("5"), d("-5")).symmetricDifference)
        // 100 plus 15.5% is 115.50, or 38.50 each for three; the expected 38.67 matches 116 split
        // three ways.
        assertEquals(0, d("38.67").compareTo(PercentMath.tip(d("100"), d("15.5"), 3, SplitRounding.ROUND_TOTAL_UP).perPerson))
    }
}
