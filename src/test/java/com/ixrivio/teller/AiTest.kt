package com.ixrivio.teller

import ae.aldelor.MainActivity
import ae.aldelor.stubs.ShadowJavaScriptIsolate
import ae.aldelor.stubs.ShadowJavaScriptSandbox
import ae.aldelor.stubs.StandIn
import android.content.ClipData
import android.content.ClipboardManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Word problems through the AI key (Gemini stand-in) and the reading engine (sandbox stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp", shadows = [ShadowJavaScriptSandbox::class, ShadowJavaScriptIsolate::class])
class AiTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val key = "AIzaSyA0123456789abcdefghijklmnopqrstuv"
    private val badKey = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val pens = "I bought 3 pens at 5 dirhams each and paid 20. How much is left?"

    @Before fun up() { StandIn.start() }
    @After fun down() { StandIn.start() }

    private fun see(text: String, substring: Boolean = true) = rule.waitUntil(60_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
    private fun type(text: String) = rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(text)
    private fun tap(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(hasScrollAction())).performScrollTo().performClick()

    /** (Settings →) Paste key with [k] copied. */
    private fun pasteKey(k: String, open: Boolean = true) {
        if (open) tap("⚙")
        see("Calculator settings")
        rule.activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("k", k))
        tap("Paste key")
    }

    @Test
    fun wordProblemsAreAnsweredWithAKey() {
        pasteKey(key)
        tap("←")
        type(pens)
        see("5 UAE dirham", substring = false)
        see("3 × 5 = 15 · 20 − 15 = 5")
        type("اشتريت 4 دفاتر بسعر 7 دراهم ودفعت 50 درهما، كم الباقي؟")
        see("4 × 7 = 28 · 50 − 28 = 22")
        see("22 UAE dirham", substring = false)
    }

    @Test
    fun bannersWithoutKeyBadKeyAndNoServer() {
        type(pens)
        see("Add your free Gemini key in ⚙")
        pasteKey(badKey)
        tap("←")
        type("$pens ")
        see("Your Gemini key was not accepted.")
        // a phone with internet, the server down
        val cm = rule.activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        pasteKey(key)
        tap("←")
        StandIn.stop()
        type(pens)
        see("Couldn't reach Google just now.")
    }

    @Test
    fun settingsTestSaysItWorksOrWhy() {
        pasteKey(key)
        tap("Test")
        see("It works.")
        pasteKey(badKey, open = false)
        tap("Test")
        see("Google did not accept the key.")
    }

    @Test
    fun engineRulesInTheSandbox() {
        val ctx = rule.activity
        Engine.waitWarm()
        assertTrue(Engine.wordProblem(ctx, pens))
        assertFalse(Engine.wordProblem(ctx, "Coffee 12.50\nBread 4.25"))
        // VAT on the purchase, shared between two people
        val shared = Engine.fromAI(ctx, "4 meals at 25 each plus 5% VAT, split between 2. How much each?",
            """{"solvable":true,"asks":"each","currency":"AED","start":null,"split":2,"steps":[
              {"kind":"buy","item":"meal","qty":4,"price":25},{"kind":"tax","rate":5}]}""")!!
        assertEquals("52.5", shared.problemTotal!!.toPlainString())
        assertEquals(listOf("4", "25", "5", "2"), shared.items.map { it.written })
        // a price given as half of another's, the profit on selling both
        val profit = Engine.fromAI(ctx, "A bag costs 40 and a hat half as much; sold both for 100. Profit?",
            """{"solvable":true,"asks":"profit","steps":[{"kind":"price","item":"bag","price":40},
              {"kind":"buy","item":"bag","qty":1},{"kind":"buy","item":"hat","qty":1,"of":"bag","times":1,"times_den":2},
              {"kind":"sell","amount":100}]}""")!!
        assertEquals("40", profit.problemTotal!!.toPlainString())
        // a refusal or missing numbers give no reading
        assertNull(Engine.fromAI(ctx, "How old is the captain?", """{"solvable":false,"why":"no numbers","steps":[]}"""))
        assertNull(Engine.fromAI(ctx, pens, """{"solvable":true,"asks":"left","start":null,"steps":[{"kind":"buy","qty":3,"price":5}]}"""))
        // read and unsolved fall back to the Kotlin reading
        assertEquals(Numbers.read("Tea 4 and 6").counted, Engine.read(ctx, "Tea 4 and 6").counted)
    }
}
