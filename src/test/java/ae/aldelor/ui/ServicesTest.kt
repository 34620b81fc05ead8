/*
 * Runs the Converter and Translate tools inside MainActivity against the StandIn server, which
 * each test starts first and whose request log it can read. Helpers find clickable or editable
 * nodes by text, pick menu entries and wait for text to appear, since replies arrive
 * asynchronously. Besides screen figures, the tests read back the settings the screens store and
 * call RateService directly to save a rate table. They stop the server to reach the saved-table
 * path and check the clipboard and Robolectric's text-to-speech shadow.
 */
package ae.aldelor.ui

import ae.aldelor.MainActivity
import ae.aldelor.core.RateResult
import ae.aldelor.core.RateService
import ae.aldelor.core.Store
import ae.aldelor.stubs.StandIn
import android.content.ClipboardManager
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextDirection
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** More → Converter and Translate against the local stand-in server (stubs/). */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private lateinit var standIn: StandIn

    /**
     * Started before every test so the screens' requests get answers; the instance keeps a log of
     * requested paths.
     */
    @Before fun standIn() { standIn = StandIn.start() }

    /**
     * Requiring a click action skips plain labels that share the text.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
    private fun type(label: String?, text: String) =
        rule.onNode(if (label == null) hasSetTextAction() else hasSetTextAction() and hasText(label)).performTextReplacement(text)
    private fun pick(field: String, choice: String) {
        click(field)
        // Once the menu is open the choice's text can match more than one node; the last match is
        // the one tapped.
        rule.onAllNodesWithText(choice).onLast().performScrollTo().performClick()
    }
    private fun shows(text: String, substring: Boolean = false) {
        // Waits up to ten seconds for at least one match, since conversions and translations come
        // back from network calls.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    }
    private fun setting(key: String) = Store(rule.activity).setting(key)

    @Test
    fun convertsUnitsOfEachKind() {
        rule.openTool("Converter")
        // The screen opens on kilometres to miles with an amount of 1.
        shows("0.621371 mi")                       // 1 km, the opening pair
        type("Amount", "10")
        // 10 times 0.6213712 miles.
        shows("6.213712 mi")
        click("Mass")
        // Mass keeps the amount of 10, now read as kilograms: 22.046226 lb.
        shows("22.046226 lb")
        pick("To", "Gram (g)")
        shows("10,000 g")
        type("Amount", "ten")
        shows("Enter a number to convert.")
        // The chosen kind is stored by its enum name.
        assertEquals("MASS", setting("converter.kind"))
    }

    @Test
    fun convertsCurrencyAtTheStandInRatesWithTheirAge() {
        rule.openTool("Converter")
        click("Currency")
        // 100 AED / 3.6725 is 27.23 USD.
        shows("27.23 USD")                         // 100 AED at 3.6725 a dollar
        shows("Rates updated just now")
        pick("To", "EUR")
        shows("25.05 EUR")
        type("Amount", "1,000")
        // The grouping comma is accepted; 250.51 rather than 250.50 shows the rate carries more
        // places than the 25.05 displayed.
        shows("250.51 EUR")
        type("Amount", "lots")
        shows("Enter an amount to convert.")
        assertEquals("currency", setting("tab.converter"))
        assertEquals("EUR", setting("converter.currency.to"))
        // The currency fetch asked the server for AED-based rates.
        assertTrue(standIn.log.contains("/v6/latest/AED"))
    }

    @Test
    fun ratesFallBackToTheSavedTableAndRejectWhatTheParserCannotRead() {
        val service = RateService(Store(rule.activity))
        // The stand-in has no table for XYZ: its error reply is rejected, the fallback answers 404.
        assertEquals(RateResult.Failed("open.er-api.com has no rates for XYZ."), runBlocking { service.refresh("XYZ") })
        // A good AED refresh saves its table, which the screen relies on once the server is
        // stopped.
        assertTrue(runBlocking { service.refresh("AED") } is RateResult.Fetched)
        // With the server down, the screen can only show the table just saved.
        StandIn.stop()
        rule.openTool("Converter")
        click("Currency")
        shows("Showing the rates saved just now", substring = true)
        shows("27.23 USD")
        shows("Rates updated just now")
        pick("From", "GBP")                        // nothing saved for GBP: the reason alone
        // For GBP there is no saved table, so only the connection failure is reported and no rate
        // age is shown.
        shows("refused", substring = true)
        assertTrue(rule.onAllNodesWithText("Rates updated", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun translatesRightToLeftCopiesAndClears() {
        rule.openTool("Translate")
        type(null, "Good morning my friend")
        click("Translate")
        shows("صباح الخير صديقي")
        shows("Detected: English")
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult semantics action hands back the layout, whose style carries the
        // direction the text was laid out with.
        rule.onNodeWithText("صباح الخير صديقي").fetchSemanticsNode().config
            .getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.invoke(layouts)
        assertEquals(TextDirection.Rtl, layouts.single().layoutInput.style.textDirection)
        click("Copy")
        val clip = rule.activity.getSystemService(ClipboardManager::class.java).primaryClip
        // Copy puts the translation on the system clipboard as the clip's first item.
        assertEquals("صباح الخير صديقي", clip?.getItemAt(0)?.text.toString())

        pick("To", "French — Français")
        type(null, "Thank you, my friend.")
        click("Translate")
        shows("Merci, mon ami.")
        click("Clear")
        // Clear removes the translation; translating the emptied input then gives the prompt
        // below.
        assertTrue(rule.onAllNodesWithText("Merci, mon ami.").fetchSemanticsNodes().isEmpty())
        click("Translate")
        shows("Nothing to translate.")
    }

    @Test
    fun speaksEitherSideAloudThroughTextToSpeech() {
        // The shadow engine treats only languages registered here as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH)
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH)
        rule.openTool("Translate")
        pick("From", "French — Français")
        pick("To", "English")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        type(null, "Bonjour mon ami")
        click("Speak")                               // the engine has not reported ready: nothing is said
        // Speaking before onInit reports success says nothing.
        assertNull(tts.lastSpokenText)

        // The test fires the engine's ready callback by hand.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        click("Speak")
        assertEquals("Bonjour mon ami", tts.lastSpokenText)
        // The source side is spoken in the From language, French.
        assertEquals("fr", tts.currentLanguage.language)
        click("Translate")
        shows("Good morning my friend")
        click("Speak translation")
        assertEquals("Good morning my friend", tts.lastSpokenText)
        // The translation is spoken in the To language, switching the engine's locale.
        assertEquals("en", tts.currentLanguage.language)
        rule.onNodeWithText("More").performClick()   // leaving the screen shuts the engine down
        rule.waitForIdle()
        assertTrue(tts.isShutdown)
    }
}
