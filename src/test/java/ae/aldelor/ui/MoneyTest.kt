/*
 * Runs each money tool from the More list on a fresh activity: loans, gratuity, charity, amount in
 * words and best buy. Inputs are typed into fields found by label, and the figures and messages
 * shown are checked. Each test starts from the tool's preset values and checks a result, then
 * changes the inputs to get a new result. Last, it enters bad or empty text to reach the error
 * message.
 */
package ae.aldelor.ui

import ae.aldelor.MainActivity
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The More list's money tools, each run from the start. */
@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This helper does not scroll; the index picks among repeated fields, such as one Price field
     * per offer.
     */
    private fun type(label: String, value: String, index: Int = 0) =
        rule.onAllNodes(hasText(label) and hasSetTextAction())[index].performTextReplacement(value)

    /**
     * Passes when any node shows the text, because only the first match is checked.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).onFirst().assertExists()

    @Test
    fun loans() {
        rule.openTool("Loans")
        type("Amount", "120000"); type("Yearly rate", "6"); type("Years", "10"); type("Extra months", "0")
        shows("1,332.25")                       // 120,000 at 6% reducing over 120 months
        rule.onNodeWithText("Flat rate").performScrollTo().performClick()
        // Flat interest is 120,000 × 6% × 10 = 72,000, and (120,000 + 72,000) ÷ 120 months =
        // 1,600.00 a month.
        shows("1,600.00"); shows("72,000.00"); shows("Real yearly rate")
        type("Amount", "abc")
        shows("Enter the amount and the rate.")
        // With both the years and the extra months empty there is no term, and that has its own
        // message.
        type("Years", ""); type("Extra months", "")
        shows("Set how long the loan runs.")
    }

    @Test
    fun gratuity() {
        rule.openTool("Gratuity")
        // The dates preset to exactly three years: 63 days' pay at basic ÷ 30.
        shows("AED 21,000.00")
        type("Last basic salary (monthly)", "6000")
        // 6,000 ÷ 30 × 63 = 12,600.
        shows("AED 12,600.00")
        type("Last basic salary (monthly)", "5,000 AED")   // a thousands comma before a spaced code
        // Read as 5,000: 5,000 ÷ 30 × 63 = 10,500.
        shows("AED 10,500.00")
        type("Last basic salary (monthly)", "x")
        shows("Enter the basic salary.")
    }

    @Test
    fun charity() {
        rule.openTool("Charity")
        shows("875.00")                         // 2.5% of 5,000 + 30,000
        type("Cash", "10000"); type("Bank savings", "0")
        type("Gold (grams)", "10"); type("Price of a gram", "250")
        shows("312.50")                         // 2.5% of 10,000 + 10 × 250
        type("Cash", "abc")                     // counts as zero
        // With cash at zero only the gold is left: 2,500 × 2.5% = 62.50.
        shows("62.50")
        // The threshold from the gold price is 85 g × 250 = 21,250, above what is owned.
        rule.onNodeWithText("Use gold price").performScrollTo().performClick()
        // A substring match, because the threshold appears inside a longer text.
        rule.onNodeWithText("21250", substring = true).assertExists()
        shows("Below the threshold you set")
    }

    @Test
    fun amountInWords() {
        rule.openTool("Amount in words")
        shows("One thousand two hundred fifty dirhams and fifty fils")
        shows("ألف ومائتان وخمسون درهماً وخمسون فلساً")
        type("Amount", "13")
        // The only toggle on the screen adds "only" to both the English and the Arabic wording.
        rule.onNode(isToggleable()).performClick()
        shows("Thirteen dirhams only"); shows("فقط ثلاثة عشر درهماً لا غير")
        // The currency menu is opened through its current choice, then dollars are picked.
        rule.onNodeWithText("UAE dirham (AED)").performClick()
        rule.onNodeWithText("US dollar (USD)").performClick()
        shows("Thirteen dollars only")
        // The first Copy button copies the English line.
        rule.onAllNodesWithText("Copy")[0].performScrollTo().performClick()
        val clip = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Thirteen dollars only", clip.primaryClip!!.getItemAt(0).text.toString())
        // 1,000,000,000,000 is above the top of the range, so the range message shows.
        type("Amount", "1000000000000")
        shows("Up to 999,999,999,999.99, and not below zero.")
        type("Amount", "")
        shows("Enter an amount.")
    }

    @Test
    fun bestBuy() {
        rule.openTool("Best buy")
        // 18 for 1.5 kg against 23 for 2 kg: 12.00 and 11.50 a kilogram.
        shows("12.00 per kilogram"); shows("11.50 per kilogram"); shows("1.00")
        rule.onNodeWithText("Add offer").performScrollTo().performClick()
        type("Price", "10", 2); type("Size of each", "1", 2)
        // A third offer, 10 for 1 kg, becomes the cheapest per kilogram.
        shows("10.00 per kilogram"); shows("1.50")
        // Only one offer is left with both a price and a size.
        type("Price", "abc", 0); type("Price", "", 1)
        shows("Enter at least two offers with a price and a size.")
    }
}
