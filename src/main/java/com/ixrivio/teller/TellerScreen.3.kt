package com.ixrivio.teller

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Helpers that read and write the home screen's state, say a short message,
// keep a capped history of entries, and draw a round icon button.
private fun readReading(s: MutableState<Reading>) = s.value
private fun readString(s: MutableState<String>) = s.value
@Suppress("unused") private fun readLastShot(s: MutableState<Uri?>) = s.value
private fun readAiState(s: MutableState<AiState>) = s.value

private fun readFlag(s: MutableState<Boolean>) = s.value
private fun writeFlag(s: MutableState<Boolean>, value: Boolean) { s.value = value }

private fun say(ctx: android.content.Context, msg: String) {
    // Toast needs a thread with a Looper, normally the main thread.
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
}

private fun readText(s: MutableState<String>) = s.value
private fun readEnabled(s: MutableState<Boolean>) = s.value


private fun setText(s: MutableState<String>, v: String) { s.value = v }
private fun writeEnabled(s: MutableState<Boolean>, value: Boolean) { s.value = value }

private val MAX_HISTORY = 30
private fun keep(history: SnapshotStateList<String>, pending: SnapshotStateList<String>, amount: String) {
    // skip a repeat of the last entry
    if (history.lastOrNull() != amount) {
        // Only the last entry is compared, so an amount seen earlier in the history is added
        // again.
        history.add(amount)
        // Each call adds at most one entry, so one eviction keeps the size at MAX_HISTORY; the
        // 31st entry pushes out the first.
        if (history.size > MAX_HISTORY) history.removeAt(0)   // evict oldest
    }
    // This runs even when the amount repeats the last entry, so pending is emptied either way.
    pending.clear()
}


// A small round icon button.
@Composable
private fun RoundIcon(symbol: String, dark: Boolean, enabled: Boolean = true,
                      size: Int = 32, onClick: () -> Unit) {
    Box(modifier = Modifier
        .size(size.dp).clip(CircleShape).background(Brand.soft(dark))
        .alpha(if (enabled) 1f else 0.35f)
        .clickable(enabled = enabled, onClick = onClick), contentAlignment = Alignment.Center) {
        Text(symbol, color = Brand.ink(dark), fontSize = 18.sp, fontFamily = Montserrat, fontWeight = FontWeight.Bold)
    }
}
