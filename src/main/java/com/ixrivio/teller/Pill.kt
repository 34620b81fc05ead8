/*
 * Pill and ActionButton each draw a clickable rounded box with one text label, taking their
 * colours from Brand for the dark or light look. The prominent or primary flag picks the accent
 * fill with a fixed dark text colour; otherwise the box uses the soft fill with Brand.ink text.
 * Pill is fully rounded and keeps its label on one line. ActionButton has 14 dp corners and larger
 * bold text, and takes the caller's modifier so the parent can size it.
 */
package com.ixrivio.teller

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A small rounded choice or action; prominent ones are filled with the accent. */
@Composable
fun Pill(label: String, prominent: Boolean, dark: Boolean, onClick: () -> Unit) {
    // Clip comes before background and clickable, so both the fill and the ripple follow the
    // rounded shape. Clickable comes before padding, so the padded area also takes taps.
    Box(
        Modifier.clip(RoundedCornerShape(50)).background(if (prominent) Brand.accent(dark) else Brand.soft(dark))
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // On the accent fill, the text uses one fixed colour in both looks. It is the same value
        // as Brand.ink(false). maxLines = 1 keeps a long label from wrapping inside the scrolling
        // tool row.
        Text(
            label, color = if (prominent) Color(0xFF15171A) else Brand.ink(dark), fontSize = 14.sp,
            fontFamily = montserrat, fontWeight = FontWeight.SemiBold, maxLines = 1,
        )
    }
}

/** A full button; the primary one is filled with the accent. */
@Composable
fun ActionButton(
    label: String, dark: Boolean, primary: Boolean = true, modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier is applied first, so its size or weight sets the outer bounds before
    // the clip and fill.
    Box(
        modifier.clip(RoundedCornerShape(14.dp)).background(if (primary) Brand.accent(dark) else Brand.soft(dark))
            .clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Unlike Pill, there is no maxLines here, so a long label may wrap onto more lines.
        Text(
            label, color = if (primary) Color(0xFF15171A) else Brand.ink(dark), fontSize = 15.sp,
            fontFamily = montserrat, fontWeight = FontWeight.Bold,
        )
    }
}
