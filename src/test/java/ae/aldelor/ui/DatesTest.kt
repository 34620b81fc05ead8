/*
 * Drives the Days Between, Add & Subtract, Day Facts and Countdowns screens of a fresh
 * MainActivity under Robolectric, typing into fields found by label and checking the text they
 * show. The helpers pick the index-th field with a label, click or assert the first node with a
 * text, and read the clipboard. Store is written before a recreate so the screen reads it, and
 * read after UI actions to check that settings and countdowns were saved. The last test calls the
 * date parser and the Hijri conversion directly, without the UI.
 */
package ae.aldelor.ui

import ae.aldelor.MainActivity
import ae.aldelor.core.CalendarKit
import ae.aldelor.core.Hijri
import ae.aldelor.core.Holiday
import ae.aldelor.core.Store
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

/** More → Days Between, Add & Subtract, Day Facts and Countdowns, each run from the start. */
@RunWith(RobolectricTestRunner::class)
class DatesTest {
    /**
     * Each test gets a new activity from this rule, so every tool is opened from its start state.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The expected Day Facts and Countdowns texts are built from this value.
     */
    private val today = LocalDate.now()
    /**
     * Only editable nodes with the label match, so a heading with the same word is never typed
     * into. The index chooses between repeated pickers: 0 is the start date and 1 is the end date.
     * Replacing the text sets the whole field on each call.
     */
    private fun type(label: String, value: String, index: Int = 0) =
        rule.onAllNodes(hasText(label) and hasSetTextAction())[index].performScrollTo().performTextReplacement(value)
    /**
     * Fills one picker in Day, Month, Year order, and each step can change the result, so a
     * partial entry may pass through dates that do not exist.
     */
    private fun date(index: Int, d: String, m: String, y: String) { type("Day", d, index); type("Month", m, index); type("Year", y, index) }
    private fun click(text: String) = rule.onAllNodesWithText(text).onFirst().performScrollTo().performClick()
    private fun shows(text: String) = rule.onAllNodesWithText(text).onFirst().assertExists()
    /**
     * Matches a single node that holds both the label and the value, so the figure is checked in
     * its own row. With part, the value is matched as a substring, for rows that add more text.
     */
    private fun row(label: String, value: String, part: Boolean = false) =
        rule.onNode(hasText(label) and hasText(value, substring = part)).assertExists()
    /**
     * Returns the first clip item as text and throws if nothing was copied.
     */
    private fun clip() = (rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun daysBetween() {
        // Written straight to the store before the restart, so the screen reads the holiday when
        // it starts.
        Store(rule.activity).addHoliday(Holiday(LocalDate.of(2025, 1, 1), "New Year"))
        rule.activityRule.scenario.recreate(); rule.waitForIdle()
        rule.openTool("Days Between")
        // The span holds Saturday 4 and Sunday 5 January and the holiday on Wednesday 1 January.
        date(0, "30", "12", "2024"); date(1, "6", "1", "2025")        // Monday to Monday
        // 7 days − 2 weekend days − 1 holiday = 4 workdays, so the holiday is left out by default.
        row("Total days", "7"); row("Weekend days", "2"); row("Workdays", "4"); shows("1 week 0 days")
        click("Include the end date")
        // With the end date the span is 8 days, and the extra Monday adds a workday: 8 − 2 − 1 =
        // 5.
        row("Total days", "8"); row("Workdays", "5"); row("Holidays in range", "New Year", part = true)
        click("Exclude my holidays from the workday count")
        // With this option off, New Year counts as a workday again: 5 + 1 = 6.
        row("Workdays", "6")
        // Typing 31 first gives the real date 31/12/2024; only the change of month makes it
        // invalid.
        type("Day", "31"); type("Month", "2")                        // 31/2 does not exist: the start stays 31 Dec
        shows("31/2/2024 is not a date yet — still using Tuesday, 31 December 2024")
        // From 31 December to 6 January is 6 days, or 7 with the end date still included.
        row("Total days", "7")
    }

    @Test
    fun addAndSubtract() {
        rule.openTool("Add & Subtract")
        date(0, "31", "1", "2024")
        type("Months", "1")                                           // no 31 February: the month end
        shows("Thursday, 29 February 2024"); shows("29 days on from 31/01/2024"); shows("Clamped to month end")
        click("Subtract from it")
        // Subtracting one month from 31 January gives 31 December, 31 days back.
        shows("Sunday, 31 December 2023"); shows("31 days back from 31/01/2024")
        // With Months cleared only the workday count applies: Wednesday 31 January plus 2 workdays
        // gives Thursday and then Friday.
        type("Months", ""); type("Workdays", "2"); click("Add to the date")
        shows("Friday, 2 February 2024")
        type("Day", "30"); type("Month", "2")
        shows("30/2/2024 is not a date yet — still using Tuesday, 30 January 2024")
        // The kept start, Tuesday 30 January, plus 2 workdays: Wednesday 31 January, then Thursday
        // 1 February.
        shows("Thursday, 1 February 2024")
    }

    @Test
    fun dayFactsWeekdayFinderAndHijri() {
        rule.openTool("Day Facts")
        shows(CalendarKit.longDate(today))
        click("Last"); rule.onAllNodesWithText("Mon").onLast().performScrollTo().performClick()   // the finder's, below the week strip
        click(CalendarKit.monthLong(today.monthValue)!!)
        rule.onAllNodesWithText("May").onLast().performClick()
        type("Year", "2024")
        // May 2024 has Mondays on the 6th, 13th, 20th and 27th, so the last one is the 27th.
        shows("Monday, 27 May 2024")
        click("Show this date")
        // 31 + 29 + 31 + 30 days before May, plus 27, gives day 148 of a leap year of 366 days.
        row("Day of year", "148 of 366"); row("Born on a", "Monday"); row("Hijri date", "Dhu al-Qadah 1445 AH", part = true)
        click("Copy")
        val mondays = clip().lines()
        assertEquals(5, mondays.size)
        // TemporalAdjusters.next is strictly after today, so when today is a Monday the list
        // starts on the following Monday.
        assertEquals(CalendarKit.fullDate(today.with(TemporalAdjusters.next(DayOfWeek.MONDAY))), mondays.first())
        click("5th")
        // May 2024 has only four Mondays, so a 5th Monday has no date.
        shows("May 2024 has no 5th Monday")
        type("Year (AH)", "1445")                                      // 1 Ramadan 1445
        shows("Monday, 11 March 2024")
        click("Show")
        row("Hijri date", "1 Ramadan 1445 AH")
        type("Day", "31")
        // One message covers both a day past the month's length and a year outside the supported
        // range.
        shows("Ramadan 1445 has no day 31, or the year is outside 1369 to 1494 AH (1950 to 2070).")
    }

    @Test
    fun countdownsSurviveARestart() {
        rule.openTool("Countdowns")
        rule.onNodeWithText("Add").assertIsNotEnabled()             // no title yet
        type("Title", "Visa renewal"); click("Add")
        // The count between the real dates follows the month lengths, so it is 28 to 31 depending
        // on today.
        val days = ChronoUnit.DAYS.between(today, today.plusMonths(1))
        shows("in $days days")
        // The countdown is kept in a setting whose text contains the target day's key.
        assertTrue(Store(rule.activity).setting("countdowns")!!.contains(CalendarKit.dayKey(today.plusMonths(1))))
        click("Today"); type("Title", "Pay day"); click("Add")
        shows("Today")
        // Recreating drops the screen state, so everything shown afterwards must come from the
        // store.
        rule.activityRule.scenario.recreate(); rule.waitForIdle()
        rule.openTool("Countdowns")
        shows("Visa renewal"); shows("Pay day"); shows("in $days days")
        rule.onAllNodesWithContentDescription("Remove")[0].performScrollTo().performClick()   // today's entry sorts first
        rule.onNodeWithText("Pay day").assertDoesNotExist()
        // After the removal, the stored setting no longer holds the entry's title.
        assertFalse(Store(rule.activity).setting("countdowns")!!.contains("Pay day"))
    }

    @Test
    fun typedDatesAndHijriRoundTrip() {
        val got = mutableListOf<LocalDate>()
        val base = LocalDate.of(2024, 1, 1)
        // As the four cases show, the callback gets only a date that is fully typed, real and
        // different from base.
        push(base, { got += it }, "31", "2", "2024")                  // no such day
        push(base, { got += it }, "1", "3", "202")                    // the year is not typed out yet
        push(base, { got += it }, "1", "1", "2024")                   // the same date
        push(base, { got += it }, "29", "2", "2024")
        // Of the four typed dates, only 29/2/2024 reaches the callback.
        assertEquals(listOf(LocalDate.of(2024, 2, 29)), got)

        // Both ends of the supported range and one date in between convert to Hijri and back
        // unchanged.
        for (d in listOf(LocalDate.of(1950, 1, 1), LocalDate.of(2024, 3, 11), LocalDate.of(2070, 12, 31))) {
            val h = Hijri.date(d)!!
            assertEquals(d, Hijri.gregorian(h.day, h.month, h.year))
        }
        // HDate(day, month, year): 11 March 2024 is day 1 of month 9, Ramadan, in 1445.
        assertEquals(Hijri.HDate(1, 9, 1445), Hijri.date(LocalDate.of(2024, 3, 11)))
        // A day after 2070 has no Hijri date.
        assertNull(Hijri.date(LocalDate.of(2071, 1, 1)))
    }
}
