package ae.aldelor.ui

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

fun stopwatchColumnContent(
  big: TextStyle,
  now: MutableLongState,
  tint: Color,
): @Composable ColumnScope.() -> Unit {
  return {
    // Reading now.longValue here makes the display recompose each time that state changes.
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
      // A non-null swStart means running; it holds the elapsedRealtime mark of the current run.
      val running = Clock.swStart != null
      Button(
        onClick = {
          val st = Clock.swStart
          if (st != null) {
            // Bank the time run so far before stopping.
            Clock.swBanked += SystemClock.elapsedRealtime() - st
            Clock.swStart = null
          } else {
            // swBanked is kept, so Start after Stop continues the total; only Reset clears it.
            Clock.swStart = SystemClock.elapsedRealtime()
          }
        },
        modifier = Modifier.weight(1f),
        colors = ButtonDefaults.buttonColors(
          containerColor = if (running) Tints.Down else tint,
        ),
      ) {
        // Resume means stopped with time banked; Start means nothing has run yet.
        Text(if (running) "Stop" else if (Clock.swBanked > 0) "Resume" else "Start")
      }
      // Inserted at index 0 so the newest lap is first; each entry is a running total.
      OutlinedButton(
        onClick = { Clock.laps.add(0, Clock.swElapsed()) },
        modifier = Modifier.weight(1f),
        enabled = running,
      ) {
        Text("Lap")
      }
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
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        // Numbered from the oldest: with 3 laps, index 0 shows Lap 3.
        Text(
          "Lap ${Clock.laps.size - pos}",
          modifier = Modifier.weight(1f),
          style = MaterialTheme.typography.bodyMedium,
        )
        // The oldest lap has prev 0, so its split equals its total; laps [90, 40] show +50 and
        // +40.
        Text(
          "+" + Clock.show(lap - prev, true),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodyMedium,
        )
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
