/*
 * Paints a mark from seven round-capped strokes laid out on a 108-unit grid scaled to the canvas
 * width.
 */
package com.ixrivio.teller

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope

private object SigmaMarkCanvas : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // Maps grid units to pixels; a 216-px-wide canvas gives k = 2 and a stroke width of 13 px.
        val k = drawScope.size.width / 108f
        val w = 6.5f * k
        fun line(x1: Float, y1: Float, x2: Float, y2: Float, color: Color = Color.White) =
            drawScope.drawLine(color, Offset(x1 * k, y1 * k), Offset(x2 * k, y2 * k),
                strokeWidth = w, cap = StrokeCap.Round)
        // These four white strokes join end to end into the zig-zag sigma shape.
        line(47f, 34f, 35f, 34f); line(35f, 34f, 55f, 54f); line(55f, 54f, 35f, 74f)
        line(35f, 74f, 41f, 74f)
        line(59f, 34f, 73f, 34f); line(66f, 54f, 73f, 54f)
        // The only stroke drawn in a colour other than white.
        line(53f, 74f, 73f, 74f, Color(0xFFFFC857))
    }
}
