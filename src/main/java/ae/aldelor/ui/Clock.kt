/*
 * Holds stopwatch and countdown state as Compose snapshot state, so any UI reading these fields
 * recomposes when they change. The stopwatch adds banked time to the run since swStart. The
 * countdown keeps an end time while running, or the remaining time while paused. A single Runnable
 * posted on the main-thread Handler fires at the end, clears the countdown, marks it finished and
 * plays the default notification sound.
 */
package ae.aldelor.ui

import android.content.Context
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.util.Locale

/** Stopwatch + countdown state; the finished countdown plays the default notification sound.
 *
 *  Timing is driven by SystemClock.elapsedRealtime()/Handler.postDelayed. */
object Clock {
    // Stopwatch
    var swStart by mutableStateOf<Long?>(null)
    /**
     * Time banked from earlier runs, which swElapsed adds to the current run.
     */
    var swBanked by mutableLongStateOf(0L)
    val laps = mutableStateListOf<Long>()
    // Countdown
    var tEnd by mutableStateOf<Long?>(null)
    /**
     * Read by tLeft only while tEnd is null, that is, while paused or idle.
     */
    var tLeftWhenPaused by mutableLongStateOf(0L)
    var tTotal by mutableLongStateOf(0L)
    var finished by mutableStateOf(false)

    private val handler = Handler(Looper.getMainLooper())
    private var ring: Runnable? = null

    /**
     * With 5000 banked, swStart 1000 and now 3500, the result is 5000 + 2500 = 7500 ms.
     */
    fun swElapsed(now: Long = SystemClock.elapsedRealtime()): Long =
        swBanked + (swStart?.let { now - it } ?: 0L)

    /**
     * Clamped to 0 in case the end has passed before the Runnable has run.
     */
    fun tLeft(now: Long = SystemClock.elapsedRealtime()): Long =
        tEnd?.let { maxOf(0L, it - now) } ?: tLeftWhenPaused

    fun startTimer(context: Context, ms: Long) {
        if (ms <= 0L) return
        tTotal = ms; finished = false
        schedule(context.applicationContext, ms)
    }

    fun pause() {
        // tLeft is read before tEnd is cleared, because once tEnd is null it would only return the
        // old paused value.
        tLeftWhenPaused = tLeft(); tEnd = null
        ring?.let(handler::removeCallbacks)
    }

    fun resume(context: Context) {
        if (tLeftWhenPaused > 0) schedule(context.applicationContext, tLeftWhenPaused)
    }

    fun reset() {
        tEnd = null; tLeftWhenPaused = 0; tTotal = 0; finished = false
        ring?.let(handler::removeCallbacks)
    }

    private fun schedule(app: Context, ms: Long) {
        // Drops any pending Runnable so that only one ring is ever queued, and restarting does not
        // fire twice.
        ring?.let(handler::removeCallbacks)
        tEnd = SystemClock.elapsedRealtime() + ms
        val r = Runnable {
            tEnd = null; tLeftWhenPaused = 0L; finished = true
            // Any exception from the ringtone lookup or playback is discarded, so the state change
            // above still stands.
            runCatching { RingtoneManager.getRingtone(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play() }
        }
        handler.postDelayed(r, ms)
        ring = r
    }

    fun show(ms: Long, hundredths: Boolean): String {
        val s = ms / 1000
        // With 3723456 ms: s=3723, h=1, m=2, sec=3, cs=45, giving "1:02:03.45" with hundredths.
        val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60; val cs = (ms % 1000) / 10
        val base = if (h > 0) "%d:%02d:%02d".format(Locale.US, h, m, sec) else "%02d:%02d".format(Locale.US, m, sec)
        return if (hundredths) base + ".%02d".format(Locale.US, cs) else base
    }
}
