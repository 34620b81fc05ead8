/*
 * Draws a rounded, softly tinted row, pushed to the right, that shows the typed expression and,
 * only when it adds something, an " = result" tail in bold ink. An empty expression shows "0" in a
 * larger muted size.
 */
package com.ixrivio.teller

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal

/**
 * Inputs are fixed per instance, so a new instance is needed whenever the expression or result
 * changes.
 */
internal class MiniCalcContent(
    private val dark: Boolean,
    private val expr: String,
    private val result: BigDecimal?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arrangement.End with a non-filling weight lets the expression take only the width it
        // needs, so short content sits flush right.
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                .background(Brand.soft(dark)).padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // keep the result visible: only the expression part truncates
            Text(
                expr.ifEmpty { "0" }, Modifier.weight(1f, fill = false),
                color = Brand.muted(dark), fontSize = if (expr.isEmpty()) 20.sp else 15.sp,
                fontFamily = condensed, textAlign = TextAlign.End, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Null whenever there is no result, which hides the tail below.
            val value = result?.let { Numbers.calcFormat(it) }
            // Skipped when the formatted result reads exactly like the expression, since the tail
            // would only echo it.
            if (value != null && expr.isNotEmpty() && value != expr) {
                Text(" = ", color = Brand.muted(dark), fontSize = 15.sp, fontFamily = condensed)
                Text(
                    value, color = Brand.ink(dark), fontSize = 26.sp,
                    fontFamily = condensedBold, maxLines = 1,
                )
            }
        }
    }
}
