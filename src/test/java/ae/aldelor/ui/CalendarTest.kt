/*
 * Drives the Calendar tab of MainActivity under Robolectric. It switches between views, picks and
 * holds days, saves notes on one or several days, copies tables and dates to the clipboard and
 * posts a sample reminder. Each test opens the tab on a fresh activity and checks what Store holds
 * by opening its own Store there. The last test calls the grid rules and the picking functions
 * toggle and tap directly, without the screen.
 */
package ae.aldelor.ui

import ae.aldelor.MainActivity
import ae.aldelor.core.CalendarGrid
import ae.aldelor.core.CalendarKit
import ae.aldelor.core.DateOptions
import ae.aldelor.core.Holiday
import ae.aldelor.core.Store
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneOffset

/** The Calendar tab: views, picking days, notes, copying and the reminder, each run from the start. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    /**
     * Launches MainActivity for each test and exposes its activity and scenario.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Read from the device clock, so expected text is built from it rather than fixed.
     */
    private val today = LocalDate.now()
    private fun open() { rule.onNodeWithText("Calendar").performClick(); rule.waitForIdle() }
    // Semantics actions: the panel's buttons sit in rows that scroll sideways inside the page.
    private fun click(text: String) = rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    private fun hold(text: String) = rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnLongClick)
    /**
     * Passes when at least one node carries the text; part allows a substring match.
     */
    private fun shows(text: String, part: Boolean = false) = rule.onAllNodesWithText(text, substring = part).onFirst().assertExists()
    private fun store() = Store(rule.activity)
    /**
     * Takes the first item of the primary clip, and fails the test if nothing was copied.
     */
    private fun clip() = (rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0)

    @Test
    fun viewsMoveAcrossTheYearEndAndPickDays() {
        open()
        val y = today.year
        click("Year"); shows("$y")
        rule.onNodeWithContentDescription("Next year").performClick()
        click("January")                                    // the year view opens a month
        shows("January ${y + 1}"); shows(CalendarKit.longDate(LocalDate.of(y + 1, 1, 1)))
        // Going back from January crosses the year end to December.
        rule.onNodeWithContentDescription("Previous month").performClick()
        shows("December $y"); shows(CalendarKit.longDate(LocalDate.of(y, 12, 1)))
        click("24")
        // A tap picks one day and shows its day of the year and quarter.
        shows("day ${LocalDate.of(y, 12, 24).dayOfYear} of the year · Q4", part = true)
        hold("31")                                          // a hold adds a day to the pick
        shows("24 Dec $y, 31 Dec $y")
        click("Week"); shows("Week ", part = true); shows("31")
        click("Day"); shows(CalendarKit.longDate(LocalDate.of(y, 12, 31)))
        // The last view chosen is saved under this key, here "day".
        assertEquals("day", store().setting(CALENDAR_SCOPE_KEY))
        click("Today"); shows(CalendarKit.longDate(today))
    }

    @Test
    fun notesOnOneDayAndOnSeveral() {
        open()
        // A second day in the same month that is never today: the 15th, or the 16th when today is
        // the 15th.
        val other = today.withDayOfMonth(if (today.dayOfMonth == 15) 16 else 15)
        val field = hasText("Notes for this day") and hasSetTextAction()
        rule.onNode(field).performTextReplacement("Visa renewal")
        click("Save such a note")
        // Notes are stored by day key. The first save goes to today, the day picked when the tab
        // opens.
        assertEquals(mapOf(CalendarKit.dayKey(today) to "Visa renewal"), store().events())
        hold("${other.dayOfMonth}")
        rule.onNode(hasText("Notes for the days picked") and hasSetTextAction()).performTextReplacement("Trip")
        click("Save such a note")
        // With two days picked, one save writes the same text under both keys.
        assertEquals(mapOf(CalendarKit.dayKey(today) to "Trip", CalendarKit.dayKey(other) to "Trip"), store().events())
        rule.onNode(hasText("Notes for the days picked") and hasSetTextAction()).performTextReplacement(" ")
        // With the field blank, removing clears every picked day.
        click("Remove this note")
        assertEquals(emptyMap<String, String>(), store().events())
    }

    @Test
    fun copiesTheViewTheYearAndTheDate() {
        open()
        val title = "${CalendarKit.monthLong(today.monthValue)} ${today.year}"
        click("Copy table")
        // Copy table puts HTML holding a table and the month title on the clipboard. Copy as text
        // leaves no HTML.
        assertTrue(clip().htmlText.contains("<table")); assertTrue(clip().htmlText.contains(title))
        click("Copy as text")
        assertTrue(clip().text.contains(title)); assertNull(clip().htmlText)
        click("Copy the year")
        assertTrue(clip().htmlText.contains("${today.year} — month by month"))
        click("Copy the date")
        assertEquals(CalendarKit.longDate(today), clip().text.toString())
    }

    @Test
    fun panelShowsHolidayAndWeekendRuleAndPostsAReminder() {
        // Written before the activity is recreated, so the panel reads the holiday and the Fri +
        // Sat weekend on start.
        store().addHoliday(Holiday(today, "Founders Day")); store().setSetting("weekend", "fri-sat")
        rule.activityRule.scenario.recreate(); rule.waitForIdle()
        open()
        shows("Founders Day"); shows("A day off · weekend: Fri + Sat")
        click("Sample reminder")
        val manager = rule.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exactly one notification must have been posted, titled with today's short date.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals(CalendarKit.shortDate(today), posted.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun gridRulesAndDayPicking() {
        val utc = DateOptions(zone = ZoneOffset.UTC)
        // The week of 31 Dec 2020 runs into 2021 and is ISO week 53; January 2021's first row is that week.
        val week = CalendarGrid.week(LocalDate.of(2020, 12, 31), utc, today)
        assertEquals(53, week.isoWeek)
        assertEquals(LocalDate.of(2021, 1, 3), week.days.last().date)
        assertEquals(53, CalendarGrid.month(LocalDate.of(2021, 1, 10), utc, today).first().isoWeek)
        // A leap February starting on a Monday fills five rows, padded with null to six.
        val feb = CalendarGrid.paddedMonth(LocalDate.of(2016, 2, 1), utc, today)
        assertEquals(6, feb.size)
        // Only the sixth row is null padding, and the fifth row starts on 29 February.
        assertEquals(listOf(false, false, false, false, false, true), feb.map { it == null })
        assertEquals(LocalDate.of(2016, 2, 29), feb[4]!!.days.first().date)

        // toggle and tap work on these states: the picked days, the selected day, the notes by key
        // and the field text.
        val marked = mutableStateOf(setOf(LocalDate.of(2024, 1, 1)))
        val selected = mutableStateOf(LocalDate.of(2024, 1, 1))
        val events = mutableStateOf(mapOf("2024-01-02" to "Note"))
        val text = mutableStateOf("")
        toggle(marked, selected, events, text, LocalDate.of(2024, 1, 2))
        // Toggling a new day adds it to the pick instead of replacing it.
        assertEquals(2, marked.value.size)
        toggle(marked, selected, events, text, LocalDate.of(2024, 1, 1))     // taking one out leaves the other, with its note
        assertEquals(setOf(LocalDate.of(2024, 1, 2)), marked.value); assertEquals("Note", text.value)
        tap(marked, selected, events, text, LocalDate.of(2024, 1, 5))
        // A tap replaces the whole pick with one day and loads its note, which is empty when none
        // is stored.
        assertEquals(setOf(LocalDate.of(2024, 1, 5)), marked.value); assertEquals("", text.value)
    }
}
