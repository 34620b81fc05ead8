package com.ixrivio.teller

import ae.aldelor.MainActivity
import ae.aldelor.ui.Loc
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Calculator tab from the start: reading text, the result card's tools, the mini calculator, settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TellerScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val clip get() = rule.activity.getSystemService(ClipboardManager::class.java)
    private fun see(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
    private fun type(text: String) = rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(text)
    // the page's own texts (the bottom bar holds some of the same words)
    private fun tap(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(hasScrollAction())).performScrollTo().performClick()
    private fun tapLast(text: String) = rule.onAllNodesWithText(text).onLast().performScrollTo().performClick()
    private fun input(): SemanticsNodeInteraction = rule.onAllNodes(hasSetTextAction()).onFirst()

    @Test
    fun typedAndPastedTextIsSummed() {
        see("Calculator")
        type("Lunch 25 AED, taxi 15 AED")
        see("40 UAE dirham")
        type("غداء 30 درهم وتاكسي 12 درهم")
        see("42 UAE dirham")
        type("nothing to count here")
        see("No numbers here.")
        clip.setPrimaryClip(ClipData.newPlainText("t", "Bread 3.50\nMilk 6.25"))
        tap("Paste")
        see("Total of 2 numbers")
        see("9.75")
        // undo brings the typed text back, redo the pasted one
        tap("↶")
        see("No numbers here.")
        tap("↷")
        see("9.75")
        // an empty paste changes nothing
        clip.clearPrimaryClip()
        tap("Paste")
        input().assert(hasText("Bread 3.50", substring = true))
        tap("✕")
        see("Paste, type or share anything with numbers")
        assertTrue(rule.onAllNodesWithText("9.75").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun resultCardTools() {
        type("Rent 1000 AED\nFood 500 AED")
        see("1,500 UAE dirham")
        see("Total of 2 amounts")
        tap("Average"); see("750 UAE dirham")
        tap("Highest"); see("1,000 UAE dirham")
        tap("Lowest"); see("Lowest of 2 amounts")
        tap("Difference"); see("The first amount minus the others")
        tap("Split"); see("2 people"); see("750 UAE dirham")
        tapLast("+"); see("3 people"); see("500 UAE dirham")
        tap("VAT"); see("1,575 UAE dirham"); see("With 5% VAT · VAT 75")
        tap("VAT included"); see("1,428.57 UAE dirham")
        tap("Discount"); see("1,350 UAE dirham"); see("After 10% off · you save 150")
        tap("Percent"); tap("What %"); see("200%")
        tap("Change"); see("From 1,000 to 500: -50%")
        tap("Total")
        tap("Copy"); see("Copied")
        assertEquals("1500", clip.primaryClip!!.getItemAt(0).text.toString())
        // leave the 500 out
        tap("Show the 2 numbers found")
        tap("500")
        see("1,000 UAE dirham"); see("Total of 1 amount")
    }

    @Test
    fun miniCalculatorAndAFigureFromTheCard() {
        listOf("1", "2", "×", "3").forEach(::tap)
        see("12×3"); see("36")
        tap("=")
        // after a result a figure starts a new expression
        tap("7")
        assertTrue(rule.onAllNodesWithText("36").fetchSemanticsNodes().isEmpty())
        tap("C")
        type("Rent 1000 AED\nFood 500 AED")
        see("1,500 UAE dirham")
        tap("Put the result in")
        see("1500")
        rule.onAllNodesWithText("+").onFirst().performClick()
        tap("5")
        see("1500+5"); see("1,505")
    }

    @Test
    fun settingsLanguageAndRates() {
        tap("⚙")
        see("Calculator settings")
        rule.onNode(hasSetTextAction() and hasText("5")).performScrollTo().performTextReplacement("15")
        rule.onNode(hasSetTextAction() and hasText("10")).performScrollTo().performTextReplacement("20")
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        see("Paste")
        type("Rent 1000 AED")
        see("1,000 UAE dirham")
        tap("VAT"); see("1,150 UAE dirham")
        tap("Discount"); see("800 UAE dirham")
        // Arabic for the whole app: the activity is made again (the settings stay open) and follows
        tap("⚙")
        tap("العربية")
        see("إعدادات الآلة الحاسبة"); see("الحاسبة")
        assertTrue(Loc.arabic)
        // a new start keeps it
        L.arabic = false
        ActivityScenario.launch(MainActivity::class.java).use { assertTrue(L.arabic && Loc.arabic) }
        tap("English")
        see("Calculator settings"); see("Calc")
        assertFalse(Loc.arabic)
    }

    @Test
    fun sharedTextIsSummed() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        for ((key, text) in listOf(Intent.EXTRA_TEXT to "Coffee 12 AED, cake 18 AED", "text" to "Tea 4 AED and 6 AED")) {
            val intent = Intent(ctx, MainActivity::class.java).putExtra(key, text)
            ActivityScenario.launch<MainActivity>(intent).use {
                see(if (key == "text") "10 UAE dirham" else "30 UAE dirham")
            }
        }
    }
}
