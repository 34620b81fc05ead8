/*
 * Builds the stopwatch and countdown timer card bodies, both of which read and change the shared
 * Clock object directly. The stopwatch keeps its time as a banked total plus an optional start
 * mark from SystemClock.elapsedRealtime. Start, Stop and Resume only move time between those two
 * fields, and laps store running totals newest first. The timer body shows a countdown with
 * progress and Pause/Resume/Reset while Clock holds an end time or a paused remainder. Otherwise
 * it shows duration fields, preset buttons and Start. Both bodies read now.longValue, so they
 * recompose whenever the caller updates that state.
 */
package ae.aldelor.ui

import android.content.Context
import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Returns the content as a lambda for a Column slot instead of composing directly; big, now and
 * tint are captured when it is built.
 */
fun stopwatchColumnContent(
  big: TextStyle,
  now: MutableLongState,
  tint: Color,
): @Composable ColumnScope.() -> Unit {
  return {
    Text(
      Clock.show(Clock.swElapsed(now.longValue), true),
      modifier = Modifier.fillMaxWidth(),
      textAlign = TextAlign.Center,
      style = big,
    )
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(10.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // A non-null start mark means the stopwatch is running; null means stopped, with earlier
      // time kept in swBanked.
      val running = Clock.swStart != null
      Button(
        onClick = {
          val st = Clock.swStart
          if (st != null) {
            // Bank the time run so far before stopping.
            Clock.swBanked += SystemClock.elapsedRealtime() - st
            // Example: started at 10,000 ms and stopped at 13,500 ms adds 3,500 ms to swBanked.
            Clock.swStart = null
          } else {
            // swBanked is left as is, so the next stop adds onto it, which is what makes Resume
            // continue instead of restarting.
            Clock.swStart = SystemClock.elapsedRealtime()
          }
        },
        modifier = Modifier.weight(1f),
        colors = ButtonDefaults.buttonColors(
          containerColor = if (running) Tints.down else tint,
        ),
      ) {
        Text(if (running) "Stop" else if (Clock.swBanked > 0) "Resume" else "Start")
      }
      // Inserting at index 0 keeps laps newest first, which the split loop below relies on;
      // lapping is only possible while running.
      OutlinedButton(
        onClick = { Clock.laps.add(0, Clock.swElapsed()) },
        modifier = Modifier.weight(1f),
        enabled = running,
      ) {
        Text("Lap")
      }
      // Clears all stopwatch state; it is enabled only when stopped with banked time, so a running
      // stopwatch must be stopped first.
      OutlinedButton(
        onClick = {
          Clock.swStart = null
          Clock.swBanked = 0
          Clock.laps.clear()
        },
        modifier = Modifier.weight(1f),
        enabled = !running && Clock.swBanked > 0,
      ) {
        Text("Reset")
      }
    }
    // Laps are stored newest first; each row shows the split since the previous lap.
    Clock.laps.forEachIndexed { pos, lap ->
      val prev = if (pos + 1 < Clock.laps.size) Clock.laps[pos + 1] else 0L
      // Example: laps [9000, 5000, 2000] ms give rows Lap 3 +4000, Lap 2 +3000, Lap 1 +2000, with
      // the oldest lap compared against 0.
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        Text(
          "Lap ${Clock.laps.size - pos}",
          modifier = Modifier.weight(1f),
          style = MaterialTheme.typography.bodyMedium,
        )
        Text(
          "+" + Clock.show(lap - prev, true),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodyMedium,
        )
        // A fixed width keeps the running totals lined up at the right edge across rows.
        Text(
          Clock.show(lap, true),
          fontWeight = FontWeight.SemiBold,
          textAlign = TextAlign.End,
          modifier = Modifier.width(110.dp),
          style = MaterialTheme.typography.bodyMedium,
        )
      }
    }
  }
}

/** Timer card body: countdown and controls while a timer runs or is paused, duration inputs otherwise. */
@Composable
internal fun ColumnScope.TimerColumnContent(
    big: TextStyle,
    tint: Color,
    now: MutableLongState,
    context: Context,
    hours: MutableState<String>,
    minutes: MutableState<String>,
    seconds: MutableState<String>,
) {
    // Running means an end time is set; paused means no end time but some remaining time was
    // saved.
    val running = Clock.tEnd != null
    val paused = !running && Clock.tLeftWhenPaused > 0
    if (running || paused) {
        Text(
            text = Clock.show(Clock.tLeft(now.longValue) + 999, false),
            style = big,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
        // remember keeps one StopwatchProgress for this position; it reads now and Clock on every
        // call, so it stays current without being rebuilt.
        LinearProgressIndicator(
            progress = remember { StopwatchProgress(now) },
            modifier = Modifier.fillMaxWidth(),
            color = tint,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Button(
                onClick = { if (running) Clock.pause() else Clock.resume(context) },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = tint),
            ) { Text(if (running) "Pause" else "Resume") }
            OutlinedButton(
                onClick = { Clock.reset() },
                modifier = Modifier.weight(1f),
            ) { Text("Reset") }
        }
        // Returning here keeps the duration inputs from showing together with an active or paused
        // countdown.
        return
    }

    // Shown above the inputs while Clock flags the last countdown as finished.
    if (Clock.finished) {
        Text("Time's up", style = MaterialTheme.typography.titleLarge, color = tint)
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // remember(hours) keeps the same onChange lambda across recompositions while the state
        // object stays the same.
        NumberField(
            label = "Hours",
            value = hours.value,
            onChange = remember(hours) { { value: String -> hours.value = value } },
            modifier = Modifier.weight(1f),
        )
        NumberField(
            label = "Minutes",
            value = minutes.value,
            onChange = remember(minutes) { { value: String -> minutes.value = value } },
            modifier = Modifier.weight(1f),
        )
        NumberField(
            label = "Seconds",
            value = seconds.value,
            onChange = remember(seconds) { { value: String -> seconds.value = value } },
            modifier = Modifier.weight(1f),
        )
    }
    // Eight preset minute values, laid out as two rows of four buttons.
    for (row in listOf(1, 3, 5, 10, 15, 25, 30, 60).chunked(4)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (m in row) {
                // A preset fills the fields with its value and starts at once; 25 min becomes 25 ×
                // 60,000 = 1,500,000 ms.
                OutlinedButton(
                    onClick = {
                        hours.value = "0"
                        minutes.value = m.toString()
                        seconds.value = "0"
                        Clock.startTimer(context, m * 60_000L)
                    },
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(4.dp),
                ) { Text("$m min") }
            }
        }
    }
    // Total duration entered in the fields, in milliseconds.
    val displayHrs = hours.value.toLongOrNull() ?: 0L
    val displayMin = minutes.value.toLongOrNull() ?: 0L
    val displaySec = seconds.value.toLongOrNull() ?: 0L
    // Blank or non-numeric fields count as 0; for example, 1 h, 30 min and empty seconds give 3600
    // + 1800 = 5400 s, so startMs is 5,400,000. A negative entry can bring the total to zero or
    // below, which disables Start.
    val displayTotalSec = displayHrs * 3600 + displayMin * 60 + displaySec
    val startMs = displayTotalSec * 1_000
    Button(
        onClick = { Clock.startTimer(context, startMs) },
        enabled = startMs > 0,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = tint),
    ) { Text("Start") }
    // This hint appears only while Start is disabled for lack of a positive duration.
    if (startMs <= 0) Hint("Set a duration first.")
    Hint("AldeLor Boost plays a sound when the time is up, even from another screen.")
}
