/*
 * Checks the Time & Zones and Stopwatch & Timer tools in MainActivity, plus TimeMath's rules
 * called directly. The Clock fields the stopwatch and timer keep are cleared before every test so
 * counts start at zero. advance() moves Robolectric's main looper, and with it SystemClock, then
 * one compose frame, so elapsed time is fully controlled. date() and zone() drive the date picker
 * and the zone search dialog as a user would, and each UI test ends on an invalid or edge input.
 */
package ae.aldelor.ui

import ae.aldelor.MainActivity
import ae.aldelor.core.TimeMath
import ae.aldelor.core.TimeOfDay
import android.media.AudioManager
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.math.BigDecimal
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** More → Time & Zones and Stopwatch & Timer, each job from the start. */
@RunWith(RobolectricTestRunner::class)
class TimeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun clearClock() {
        // Clock holds its state outside the activity, so the timer, the stopwatch start, the
        // banked time and the laps are emptied here.
        Clock.reset(); Clock.swStart = null; Clock.swBanked = 0; Clock.laps.clear()
    }

    private fun type(label: String, value: String) =
        rule.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextReplacement(value)

    private fun click(text: String) { rule.onNodeWithText(text).performScrollTo().performClick(); rule.waitForIdle() }

    private fun shows(text: String, substring: Boolean = false) =
        assertTrue(text, rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty())

    /** Picks a date in a date field through the picker's text input (month/day/year). */
    private fun date(label: String, mmddyyyy: String) {
        click(label)
        // Text input avoids paging through the calendar grid.
        rule.onNodeWithContentDescription("Switch to text input mode").performClick()
        rule.onNode(hasText("Date") and hasSetTextAction()).performTextReplacement(mmddyyyy)
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
    }

    private fun zone(label: String, search: String, row: String) {
        // The label can appear more than once on screen; the first match is opened.
        rule.onAllNodesWithText(label)[0].performScrollTo().performClick()
        rule.onNode(hasText("Search zones") and hasSetTextAction()).performTextReplacement(search)
        // Limiting the match to nodes inside the dialog keeps the row from matching the same text
        // elsewhere on screen.
        rule.onNode(hasText(row) and hasAnyAncestor(isDialog())).performClick()
        rule.waitForIdle()
    }

    /** Runs the looper (and with it SystemClock) for [ms], then lets the screen tick. */
    private fun advance(ms: Long) {
        // idleFor runs the main looper's tasks due within ms and moves SystemClock forward by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // The compose test clock is separate; 100 ms of it lets a frame read the new time.
        rule.mainClock.advanceTimeBy(100)
        rule.waitForIdle()
    }

    @Test
    fun shiftLength() {
        rule.openTool("Time & Zones")
        // 09:00–17:30 less a 60-minute break, against an 8-hour day.
        shows("7h 30m 00s"); shows("Short of the day"); shows("0h 30m 00s")
        type("Start", "22:00"); type("End", "06:30"); type("Break", "30")
        // 22:00 to 06:30 is 8h 30m across midnight, less a 30-minute break.
        shows("8h 00m 00s"); shows("Crosses midnight"); shows("Overtime")
        rule.onNode(hasText("Pay rate") and isToggleable()).performScrollTo().performClick()
        type("Pay per hour", "50")
        // Eight hours at 50 an hour.
        shows("400.00")
        type("End", "25:00")
        shows("Type a time such as 17:30")
        // The invalid end time shows the hint and leaves the last valid result in place.
        shows("8h 00m 00s")
    }

    @Test
    fun betweenTwoDateTimes() {
        rule.openTool("Time & Zones")
        click("Between")
        shows("9h 00m 00s")
        date("Start date", "12202026"); date("End date", "12222026")
        type("End time", "17:45")
        // The end is two days after the start; the further 9h 15m to a 17:45 end puts the start
        // time at 08:30.
        shows("2d 9h 15m 00s"); shows("2 days, 9h 15m 00s")
        type("End time", "08:00"); date("End date", "12202026")
        // On the same date an 08:00 end is 30 minutes before the 08:30 start, shown inside a
        // longer text.
        shows("The end is before the start"); shows("0h 30m 00s", substring = true)
    }

    @Test
    fun zones() {
        rule.openTool("Time & Zones")
        click("Zones")
        zone("From", "Dubai", "Dubai, Asia")
        zone("To", "London", "London, Europe")
        date("Date", "07152026"); type("Time", "12:00")
        // Dubai is UTC+4 and London UTC+1 in summer, so noon in Dubai is 09:00 in London, three
        // hours back.
        shows("Wed, 15 Jul 2026 · 09:00:00"); shows("−03:00")
        date("Date", "01152026")
        // In winter London is UTC+0, so the gap widens to four hours.
        shows("Thu, 15 Jan 2026 · 08:00:00"); shows("−04:00")
    }

    @Test
    fun timeMathRules() {
        val night = TimeMath.duration(TimeOfDay(22, 0), TimeOfDay(6, 0), 0, null, BigDecimal(8))
        // Exactly eight hours against an eight-hour day gives no overtime.
        assertEquals(8 * 3600, night.netSeconds); assertTrue(night.crossesMidnight); assertEquals(0, night.overtimeSeconds)
        val longBreak = TimeMath.duration(TimeOfDay(9, 0), TimeOfDay(10, 0), 90)
        // A 90-minute break on a one-hour span gives -30 minutes, printed with a minus sign.
        assertEquals(-1800, longBreak.netSeconds); assertEquals("−0h 30m 00s", TimeMath.hms(longBreak.netSeconds))
        // New York springs forward on 8 March 2026: the offset to London changes across it.
        val ny = ZoneId.of("America/New_York"); val london = ZoneId.of("Europe/London")
        // Before the change New York is UTC-5 and London UTC+0: five hours apart.
        assertEquals(5 * 3600, TimeMath.convert(LocalDateTime.of(2026, 3, 7, 12, 0), ny, london).offsetSeconds)
        // After it New York is UTC-4: four hours apart.
        assertEquals(4 * 3600, TimeMath.convert(LocalDateTime.of(2026, 3, 9, 12, 0), ny, london).offsetSeconds)
        // 22:00 in New York is 03:00 the next day in London.
        assertEquals(1, TimeMath.convert(LocalDateTime.of(2026, 3, 9, 22, 0), ny, london).dayShift)
    }

    @Test
    fun stopwatch() {
        rule.openTool("Stopwatch & Timer")
        click("Start")
        advance(3000)
        click("Lap")
        advance(2000)
        click("Lap")
        click("Stop")
        rule.waitForIdle()
        // The two laps took 3 s and 2 s, and the total is 5 s.
        shows("Lap 2"); shows("Lap 1"); shows("+00:02", substring = true); shows("+00:03", substring = true)
        shows("00:05", substring = true)
        advance(4000)
        shows("00:05", substring = true)                  // paused: no time added
        click("Resume")
        advance(1000)
        click("Stop")
        rule.waitForIdle()
        // Resuming adds the 1 s run after the pause to the banked 5 s.
        shows("00:06", substring = true)
        click("Reset")
        rule.waitForIdle()
        // Reset zeroes the display and clears the laps.
        shows("00:00.00"); assertEquals(0, rule.onAllNodesWithText("Lap 1").fetchSemanticsNodes().size)
    }

    @Test
    fun timer() {
        // The ring is a MediaPlayer that Robolectric's shadow sees started.
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every MediaPlayer the app creates adds its shadow to players.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // Gives any data source a 1000 ms duration so the shadow can prepare and start it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val audio = rule.activity.applicationContext.getSystemService(AudioManager::class.java)
        // Puts the ring stream at full volume so it is not at zero during the test.
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0)
        rule.openTool("Stopwatch & Timer")
        click("Timer")
        type("Minutes", "0"); type("Seconds", "0")
        // A duration of zero minutes and zero seconds cannot start.
        shows("Set a duration first.")
        type("Seconds", "3")
        click("Start")
        advance(1000)
        // One second into a three-second timer.
        shows("00:02")
        click("Pause")
        advance(5000)
        // While paused, the five seconds don't count.
        shows("00:02")
        click("Resume")
        advance(2500)
        // 2.5 s more passes the remaining 2 s, so the timer finishes.
        shows("Time's up")
        assertTrue(Clock.finished)
        // Exactly one player was created, and it is playing.
        assertEquals(listOf(ShadowMediaPlayer.State.STARTED), players.map { it.state })
        // A preset starts at once and shows its minutes.
        click("1 min")
        advance(500)
        // Half a second into a one-minute timer the display still reads 01:00.
        shows("01:00")
        click("Reset")
        click("Stopwatch")
        rule.waitForIdle()
        // The chosen tab is stored under tab.stopwatch.
        assertEquals("stopwatch", ae.aldelor.core.Store(rule.activity).setting("tab.stopwatch"))
    }
}
