package ae.aldelor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Pill-shaped trial countdown badge that opens the licence screen when tapped.
 */

/**
 * `true` when the licence state is known and the active mode is `"trial"`.
 * Recomposes on licence state changes via [LicenceHost]'s watcher.
 */
@Composable
fun trialBadgeShown(): Boolean {
    val tick = remember { mutableIntStateOf(0) }
    // Keyed on Unit, the watcher is registered once when the composable enters composition and
    // removed when it leaves.
    DisposableEffect(Unit) {
        // This one lambda instance is passed to both watch and unwatch, so unwatch receives the
        // same object that was registered.
        val refresh: () -> Unit = { tick.intValue = tick.intValue + 1 }
        LicenceHost.watch(refresh)
        onDispose { LicenceHost.unwatch(refresh) }
    }
    // Reading the tick subscribes this composition to licence refreshes.
    return tick.intValue >= 0 && LicenceHost.known && LicenceHost.mode == "trial"
}

@Composable
fun TrialBadge(
    modifier: Modifier = Modifier,
    fontFamily: FontFamily? = null,
) {
    // Render nothing unless a trial is active.
    if (!trialBadgeShown()) return

    // `daysLeft` <= 1 = urgent (amber → orange); otherwise a violet → blue gradient.
    val urgent = LicenceHost.daysLeft <= 1
    val colors = if (urgent) listOf(Color(0xFFF59E0B), Color(0xFFE8710A))
    else listOf(Color(0xFF8B6BFF), Color(0xFF4F7BFF))
    // The label and daysLeft are read during recomposition, so they update after the next watcher
    // refresh.
    val label = LicenceHost.badgeText

    // The 50 is a percent of the smaller side, so the ends stay fully round at any height.
    val shape = RoundedCornerShape(50)
    // Modifier order matters. Clip comes before background, so the gradient fills only the pill.
    // Clickable comes after clip, so the ripple stays inside it. Padding is last, so the padded
    // area still takes taps.
    Row(
        modifier = modifier
            .heightIn(min = 32.dp)
            .clip(shape)
            .background(Brush.horizontalGradient(colors))
            // Tapping the badge opens the licence screen.
            .semantics { role = Role.Button }
            .clickable { LicenceHost.show() }
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.9f)),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            label,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = fontFamily,
            maxLines = 1,
        )
    }
}
