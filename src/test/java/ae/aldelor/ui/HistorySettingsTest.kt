/*
 * Checks the History and Settings screens end to end. The history test puts three entries straight
 * into Store, then searches, filters by module, copies, pins, deletes and clears through the UI,
 * checking the counters, the order on screen and the stored list. The settings test changes the
 * weekend rule, holidays, time zone and clock through the UI and checks each write in Store at
 * once. After a recreate it builds AppSettings from the same store, checks that the values come
 * back, and checks that the Days Between workday count matches DateMath run with those options.
 */
package ae.aldelor.ui

import ae.aldelor.MainActivity
import ae.aldelor.core.DateMath
import ae.aldelor.core.HistoryEntry
import ae.aldelor.core.Num
import ae.aldelor.core.Store
import ae.aldelor.core.WeekendRule
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** More → History and Settings, each job from the start. */
@RunWith(RobolectricTestRunner::class)
class HistorySettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each use opens a new Store on the current activity and sees what the
     * app has written, also after a recreate.
     */
    private val store get() = Store(rule.activity)

    /**
     * Expects exactly one editable node with this label.
     */
    private fun type(label: String, value: String) =
        rule.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextReplacement(value)

    /**
     * Waits for idle so the store and the screen have settled before the next assertion.
     */
    private fun click(text: String) { rule.onNodeWithText(text).performScrollTo().performClick(); rule.waitForIdle() }

    /**
     * Gives the node's vertical position in the root, used to compare list order; it fails unless
     * exactly one node has the text.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test
    fun history() {
        // The createdAt values set the order, and a higher value is newer.
        store.addHistory(HistoryEntry(createdAt = 1_000, module = "calculator", title = "Rent split", summary = "Result: 1,500", detail = "Result\t1,500"))
        store.addHistory(HistoryEntry(createdAt = 2_000, module = "loans", title = "Car loan", summary = "Monthly 1,332.25", detail = "Monthly payment\t1,332.25"))
        store.addHistory(HistoryEntry(createdAt = 3_000, module = "percent", title = "Shop discount", summary = "Saved 20", detail = "Saved\t20"))
        rule.openTool("History")
        rule.onNodeWithText("3 shown · 3 saved in total").assertExists()
        // With createdAt 3000, 2000 and 1000, the list runs Shop discount, Car loan, Rent split.
        assertTrue(top("Shop discount") < top("Car loan") && top("Car loan") < top("Rent split"))   // newest first

        // Only the Car loan entry matches "loan". The total stays 3 because the search only
        // narrows what is shown.
        type("Search", "loan"); rule.onNodeWithText("1 shown · 3 saved in total").assertExists()
        type("Search", "nothing like it"); rule.onNodeWithText("No matches").assertExists()
        // Clearing the search shows all entries again before the module filter is tried.
        type("Search", "")
        click("Loans"); rule.onNodeWithText("1 shown · 3 saved in total").assertExists()
        click("All")

        // The tab inside the detail text is kept on the clipboard.
        click("Rent split"); click("Copy detail")
        val clip = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Result\t1,500", clip.primaryClip!!.getItemAt(0).text.toString())
        rule.onNodeWithText("Copied").assertExists()

        // The icons follow the list order, newest first, so index 2 is the oldest entry.
        rule.onAllNodesWithContentDescription("Pin to the top")[2].performClick()       // the oldest, Rent split
        rule.waitForIdle()
        assertTrue(top("Rent split") < top("Shop discount"))
        rule.onNodeWithContentDescription("Unpin").assertExists()

        // After the pin the order is Rent split, Shop discount, Car loan, so index 1 is Shop
        // discount.
        rule.onAllNodesWithContentDescription("Delete")[1].performClick()              // Shop discount
        rule.waitForIdle()
        rule.onNodeWithText("2 shown · 2 saved in total").assertExists()
        assertEquals(0, rule.onAllNodesWithText("Shop discount").fetchSemanticsNodes().size)

        click("Clear all")
        // The button that confirms is the "Clear" inside the dialog, not the "Clear all" that
        // opened it.
        rule.onNode(hasText("Clear") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForIdle()
        // Clear all removes only the entries that are not pinned.
        rule.onNodeWithText("1 shown · 1 saved in total").assertExists()              // the pinned one stays
        assertEquals(listOf("Rent split"), store.history().map { it.title })
    }

    @Test
    fun settingsAreKeptAndUsed() {
        rule.openTool("Settings")
        click("Friday & Saturday (Gulf)")
        assertEquals("fri-sat", store.setting("weekend"))

        click("Add holiday")
        // Adding without a name shows an error and stores nothing.
        rule.onNodeWithText("Give the holiday a name first.").assertExists()
        assertTrue(store.holidays().isEmpty())
        type("Holiday name", "Spare day")
        click("Add holiday")
        // The holiday added here is removed again, so the store is empty before National Day is
        // added.
        rule.onNodeWithContentDescription("Remove Spare day").performScrollTo().performClick()
        rule.waitForIdle()
        assertTrue(store.holidays().isEmpty())
        type("Holiday name", "National Day")
        click("Add holiday")
        rule.onNodeWithText("National Day").assertExists()
        assertEquals(listOf("National Day"), store.holidays().map { it.name })

        // Two nodes have this text; the second one is clicked.
        rule.onAllNodesWithText("Time zone")[1].performScrollTo().performClick()
        rule.onNode(hasText("Search zones") and hasSetTextAction()).performTextReplacement("Tokyo")
        // The entry is matched inside the dialog, and the zone id is what gets stored.
        rule.onNode(hasText("Tokyo, Asia") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForIdle()
        assertEquals("Asia/Tokyo", store.setting("timezone"))

        rule.onNode(hasText("24-hour clock") and isToggleable()).performScrollTo().performClick()
        assertTrue(store.setting("clock24", false))
        rule.onNode(hasText("Licence") and hasClickAction()).performScrollTo().performClick()                 // opens the licence sheet; no crash

        // After a restart the settings are read back, and the date tools get them.
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        // A new AppSettings over the store, read after the restart, gives the options that the
        // date tools use.
        val settings = AppSettings(store)
        val options = settings.options()
        assertEquals(WeekendRule.FRI_SAT, options.weekendRule)
        assertEquals(listOf("National Day"), options.holidays.map { it.name })
        assertEquals("Asia/Tokyo", options.zone.id)
        assertTrue(settings.use24Hour)
        rule.openTool("Settings")
        rule.onNodeWithText("Tokyo, Asia").assertExists()
        rule.onNodeWithText("National Day").assertExists()
        // Days Between counts its workdays with the weekend rule and the holiday.
        rule.openTool("Days Between")
        // The expected count uses the same options, today from the settings, and a 30-day range,
        // so it follows the weekend rule and the holiday whatever today is.
        val workdays = DateMath.duration(settings.today, settings.today.plusDays(30), options).workdays
        // The number is formatted with Num.int before the Workdays row is matched.
        rule.onNode(hasText("Workdays") and hasText(Num.int(workdays))).assertExists()
    }
}
