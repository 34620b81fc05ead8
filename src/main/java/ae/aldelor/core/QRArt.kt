package ae.aldelor.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

/**
 * Renders styled QR codes as vector shapes. Each module is drawn as its own
 * shape (rect / circle / rounded-rect / polygon), so the look is a crisp modern
 * "dots and rounded eyes" code. The same shapes render to a Canvas, a Bitmap,
 * a PDF, or an SVG string, so every output format matches the on-screen result.
 *
 * Grid coordinates include the 4-module quiet zone. Eye rings are drawn as an
 * outer + inner shape pair (in eyeColor when set); everything else is a flat list
 * of filled shapes optionally painted with a diagonal gradient.
 */
class QRArt private constructor(
    val matrix: QRMatrix,
    val design: QRDesign,
) {
    /** A single drawable shape, expressed in module coordinates (includes the 4-module margin). */
    sealed class Shape {
        /** Rounded rectangle. r = per-corner radius in order: top-left, top-right, bottom-right, bottom-left. */
        class Box(val rect: RectF, val r: FloatArray) : Shape()
        class Circle(val rect: RectF) : Shape()
        /** Closed polygon given as module-coordinate vertices. */
        class Poly(val pts: List<Pair<Float, Float>>) : Shape()
    }

    /** Dark data-module shapes outside the finder eyes. */
    private val dotShapes: List<Shape> by lazy {
        // Computed once per instance and shared by draw and svg, so every format gets identical
        // geometry.
        val out = mutableListOf<Shape>()
        val n = matrix.size
        for (y in 0 until n) {
            var x = 0
            while (x < n) {
                // Eye modules are skipped because the eyes are drawn separately as rings and
                // pupils.
                if (!isDot(x, y)) { x++; continue }
                val px = MARGIN + x.toFloat()
                val py = MARGIN + y.toFloat()
                when (design.dots) {
                    QRDesign.Dots.SQUARE -> {
                        // Merge horizontal runs into one rect — visually identical, cheaper to draw/export.
                        var x2 = x
                        while (x2 + 1 < n && isDot(x2 + 1, y)) x2++
                        out += box(px, py, (x2 - x + 1).toFloat(), 1f, 0f, 0f, 0f, 0f)
                        // Jump to the run's last cell; the x++ below then moves past the whole
                        // run, so no cell of it is emitted twice.
                        x = x2 // skip the merged run
                    }
                    QRDesign.Dots.ROUNDED -> {
                        // Round exactly the corners that don't meet another dot.
                        val topDot = isDot(x, y - 1); val botDot = isDot(x, y + 1)
                        val leftDot = isDot(x - 1, y); val rightDot = isDot(x + 1, y)
                        // Each corner is rounded only when neither neighbour that touches it is
                        // dark. An isolated dot gets 0.5 on all four corners and becomes a circle.
                        out += box(px, py, 1f, 1f,
                            if (topDot || leftDot) 0f else 0.5f,
                            if (topDot || rightDot) 0f else 0.5f,
                            if (botDot || rightDot) 0f else 0.5f,
                            if (botDot || leftDot) 0f else 0.5f,
                        )
                    }
                    QRDesign.Dots.CIRCLE ->
                        out += Shape.Circle(RectF(px + 0.08f, py + 0.08f, px + 0.92f, py + 0.92f))
                    QRDesign.Dots.SMALL ->
                        out += box(px + 0.12f, py + 0.12f, 0.76f, 0.76f, 0.14f, 0.14f, 0.14f, 0.14f)
                    QRDesign.Dots.DIAMOND -> {
                        // A half-diagonal of 0.6 makes the diamond reach 0.1 past each cell edge,
                        // so diagonal neighbours touch.
                        val cx = px + 0.5f; val cy = py + 0.5f; val d = 0.6f
                        out += Shape.Poly(listOf(cx to cy - d, cx + d to cy, cx to cy + d, cx - d to cy))
                    }
                    QRDesign.Dots.HEXAGON -> {
                        val cx = px + 0.5f; val cy = py + 0.5f; val r = 0.56f
                        out += Shape.Poly((0..5).map { i ->
                            val a = i * Math.PI / 3 + Math.PI / 2          // pointy-top
                            (cx + r * cos(a)).toFloat() to (cy + r * sin(a)).toFloat()
                        })
                    }
                    QRDesign.Dots.PLUS -> {
                        // 12-gon plus/cross shape hugging the cell edges.
                        val a = 0.3f; val b = 0.7f; val ie = 0.02f; val oe = 0.98f
                        out += Shape.Poly(listOf(
                            px + a to py + ie, px + b to py + ie, px + b to py + a,
                            px + oe to py + a, px + oe to py + b, px + b to py + b,
                            px + b to py + oe, px + a to py + oe, px + a to py + b,
                            px + ie to py + b, px + ie to py + a, px + a to py + a,
                        ))
                    }
                    QRDesign.Dots.SPARKLE -> {
                        val cx = px + 0.5f; val cy = py + 0.5f; val R = 0.6f; val B = 0.24f
                        out += Shape.Poly(listOf(
                            cx to cy - R, cx + B to cy - B, cx + R to cy, cx + B to cy + B,
                            cx to cy + R, cx - B to cy + B, cx - R to cy, cx - B to cy - B,
                        ))
                    }
                    QRDesign.Dots.HORIZONTAL -> {
                        var x2 = x
                        while (x2 + 1 < n && isDot(x2 + 1, y)) x2++
                        out += box(px + 0.06f, py + 0.10f, (x2 - x + 1) - 0.12f, 0.80f,
                            0.4f, 0.4f, 0.4f, 0.4f)
                        // Same skip as the square case: the run becomes one pill, and the x++
                        // below leaves it.
                        x = x2 // skip the merged run
                    }
                    QRDesign.Dots.VERTICAL -> {
                        // A vertical run is emitted only from its top cell; lower cells of the
                        // same run have a dot above them and add nothing here.
                        if (!isDot(x, y - 1)) {
                            var y2 = y
                            while (y2 + 1 < n && isDot(x, y2 + 1)) y2++
                            out += box(px + 0.10f, py + 0.06f, 0.80f, (y2 - y + 1) - 0.12f,
                                0.4f, 0.4f, 0.4f, 0.4f)
                        }
                    }
                }
                x++
            }
        }
        out
    }

    /** Finder eyes: (list of (outer ring shape, inner hole shape) pairs, list of pupil shapes). */
    private val eyeShapes: Pair<List<Pair<Shape, Shape>>, List<Shape>> by lazy {
        val n = matrix.size
        val rings = mutableListOf<Pair<Shape, Shape>>()
        val pupils = mutableListOf<Shape>()
        // Origins of the three finder eyes: top-left, top-right and bottom-left, each 7×7 modules.
        for ((ox, oy) in listOf(0 to 0, n - 7 to 0, 0 to n - 7)) {
            val x = MARGIN + ox.toFloat(); val y = MARGIN + oy.toFloat()
            // Ring outer + inner hole describe the ring band without caring which way they wind.
            when (design.eyes) {
                QRDesign.Eyes.SQUARE -> {
                    rings += (roundBox(x, y, 0f, 0f) to roundBox(x, y, 1f, 0f))
                    pupils += roundBox(x, y, 2f, 0f)
                }
                QRDesign.Eyes.ROUNDED -> {
                    rings += (roundBox(x, y, 0f, 2f) to roundBox(x, y, 1f, 1.3f))
                    pupils += roundBox(x, y, 2f, 0.9f)
                }
                QRDesign.Eyes.CIRCLE -> {
                    rings += (circle(x, y, 0f) to circle(x, y, 1f))
                    pupils += circle(x, y, 2f)
                }
                QRDesign.Eyes.LEAF -> {
                    // Leaf: top-right and bottom-left corners stay sharp, the other two are strongly rounded.
                    rings += (roundBox(x, y, 0f, 2.6f, 0f, 2.6f, 0f)
                        to roundBox(x, y, 1f, 1.8f, 0f, 1.8f, 0f))
                    pupils += roundBox(x, y, 2f, 1.2f, 0f, 1.2f, 0f)
                }
                QRDesign.Eyes.TARGET -> {
                    rings += (roundBox(x, y, 0f, 2f) to roundBox(x, y, 1f, 1.3f))
                    pupils += circle(x, y, 2f)
                }
                QRDesign.Eyes.DROP -> {
                    // Teardrop: one sharp corner pointing at the symbol center (bottom-right for the top-left eye).
                    val corner = when { ox == 0 && oy == 0 -> 2; ox == 0 -> 1; else -> 3 }
                    fun tear(o: Float, p: Float): Shape {
                        val r = FloatArray(4) { p }; r[corner] = 0f
                        return roundBox(x, y, o, r[0], r[1], r[2], r[3])
                    }
                    rings += tear(0f, 3f) to tear(1f, 2.1f)
                    pupils += tear(2f, 1.4f)
                }
            }
        }
        rings to pupils
    }

    /** Total modules per side including the quiet zone. */
    val modules: Int get() = matrix.size + 2 * MARGIN

    private fun box(x: Float, y: Float, w: Float, h: Float, tl: Float, tr: Float, br: Float, bl: Float) =
        Shape.Box(RectF(x, y, x + w, y + h), floatArrayOf(tl, tr, br, bl))

    private fun isDot(x: Int, y: Int) = matrix.isDark(x, y) && !matrix.inEye(x, y)

    /** Eye part as a rounded box: eye covers 7 modules, inset by o on each side. */
    private fun roundBox(x: Float, y: Float, o: Float, tl: Float,
                         tr: Float = tl, br: Float = tl, bl: Float = tl): Shape.Box {
        // Side of the inset square: o = 0 gives the 7-module outer edge, o = 1 the 5-module hole
        // (a 1-module ring), and o = 2 the 3-module pupil.
        val s = 7f - 2 * o
        return box(x + o, y + o, s, s, tl, tr, br, bl)
    }

    private fun circle(x: Float, y: Float, o: Float) =
        Shape.Circle(RectF(x + o, y + o, x + 7f - o, y + 7f - o))

    /** Append a shape to a path, scaling module coordinates to pixels. */
    private fun add(s: Shape, p: Path, m: Float) {
        when (s) {
            is Shape.Circle -> {
                val c = s.rect
                p.addOval(RectF(c.left * m, c.top * m, c.right * m, c.bottom * m), Path.Direction.CW)
            }
            is Shape.Poly -> {
                s.pts.forEachIndexed { i, (px, py) ->
                    val x = px * m; val y = py * m
                    if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
                }
                p.close()
            }
            is Shape.Box -> {
                // Radii are in modules too, so they scale by m along with the rect.
                val r = Shape.Box(
                    RectF(s.rect.left * m, s.rect.top * m, s.rect.right * m, s.rect.bottom * m),
                    FloatArray(4) { s.r[it] * m },
                )
                // Android takes an x and a y radius per corner, so each circular radius is given
                // twice.
                p.addRoundRect(r.rect,
                    floatArrayOf(r.r[0], r.r[0], r.r[1], r.r[1], r.r[2], r.r[2], r.r[3], r.r[3]),
                    Path.Direction.CW)
            }
        }
    }

    /**
     * Paint onto a square canvas of side [side] pixels. Used for both bitmap
     * and PDF output.
     */
    fun draw(canvas: Canvas, side: Float) {
        // Pixels per module. For example, a 25-module matrix gives 33 modules with margins, so
        // 1024 px gives about 31.03 px per module.
        val m = side / modules
        // The background covers the full canvas, including the quiet zone.
        canvas.drawRect(0f, 0f, side, side, Paint().apply { color = argb(design.background) })

        val dots = Path()
        dotShapes.forEach { add(it, dots, m) }

        // Even-odd fill: drawn together, the inner shapes punch holes out of the outer ones,
        // giving the ring band regardless of shape convention.
        val rings = Path().apply { fillType = Path.FillType.EVEN_ODD }
        eyeShapes.first.forEach { (outer, inner) -> add(outer, rings, m); add(inner, rings, m) }
        val pupils = Path().apply { eyeShapes.second.forEach { add(it, this, m) } }

        // The gradient runs diagonally across the symbol only, from the inner corner of the quiet
        // zone at top-left to the one at bottom-right.
        val a = MARGIN * m; val b = (matrix.size + MARGIN) * m
        canvas.drawPath(dots, fillPaint(a, b, null))
        canvas.drawPath(rings, fillPaint(a, b, design.eyeColor))
        canvas.drawPath(pupils, fillPaint(a, b, design.eyeColor))
    }

    private fun fillPaint(a: Float, b: Float, eyeColor: Long?): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // eyeColor wins, then a single colour gives a flat fill; two or more colours give a
        // gradient with evenly spaced stops. design.colors must not be empty.
        val fixed = eyeColor ?: design.colors.singleOrNull()
        if (fixed != null) {
            paint.color = argb(fixed)
        } else {
            paint.shader = LinearGradient(a, a, b, b,
                design.colors.map { argb(it) }.toIntArray(), null, Shader.TileMode.CLAMP)
        }
        return paint
    }

    fun bitmap(pixels: Int): Bitmap {
        val bmp = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888)
        draw(Canvas(bmp), pixels.toFloat())
        return bmp
    }

    fun png(pixels: Int = 1024): ByteArray = ByteArrayOutputStream().also {
        bitmap(pixels).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    fun pdf(points: Int = 200): ByteArray {
        val doc = PdfDocument()
        // The page size is in PDF points, and the drawing fills the whole square page.
        val page = doc.startPage(PdfDocument.PageInfo.Builder(points, points, 1).create())
        draw(page.canvas, points.toFloat())
        doc.finishPage(page)
        val out = ByteArrayOutputStream()
        doc.writeTo(out)
        // Closed only after writeTo, since the bytes are written from the open document.
        doc.close()
        return out.toByteArray()
    }

    /** Vector SVG, mirroring [draw] shape-for-shape. */
    fun svg(): String {
        val s = modules
        val b = matrix.size + MARGIN
        // Colours are printed as six hex digits, which assumes nothing above the low 24 bits.
        val first = "#%06X".format(Locale.US, design.colors[0])
        var defs = ""
        val fill = if (design.colors.size > 1) {
            defs = "<defs><linearGradient id=\"g\" gradientUnits=\"userSpaceOnUse\" " +
                "x1=\"$MARGIN\" y1=\"$MARGIN\" x2=\"$b\" y2=\"$b\">" +
                design.colors.mapIndexed { i, c -> "<stop offset=\"${i.toFloat() / (design.colors.size - 1)}\" stop-color=\"#%06X\"/>".format(Locale.US, c) }.joinToString("") +
                "</linearGradient></defs>"
            "url(#g)"
        } else first
        val eye = if (design.eyeColor != null) "#%06X".format(Locale.US, design.eyeColor) else fill

        val dots = dotShapes.joinToString("") { svgPath(it) }
        val rings = eyeShapes.first.joinToString("") { svgPath(it.first) + svgPath(it.second) }
        val pupils = eyeShapes.second.joinToString("") { svgPath(it) }
        // Only square dots are all axis-aligned rectangles, so only they keep sharp edges with
        // antialiasing turned off.
        val crisp = if (design.dots == QRDesign.Dots.SQUARE) " shape-rendering=\"crispEdges\"" else ""
        return buildString {
            // The default display size is 10 px per module. The viewBox stays in module units, so
            // shape coordinates need no scaling.
            append("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 $s $s\" width=\"${s * 10}\" height=\"${s * 10}\">")
            append(defs)
            append("<rect width=\"$s\" height=\"$s\" fill=\"#%06X\"/>".format(Locale.US, design.background))
            append("<path fill=\"$fill\"$crisp d=\"$dots\"/>")
            // Even-odd matches the EVEN_ODD path in draw, so each inner hole is cut out of its
            // outer shape.
            append("<path fill=\"$eye\" fill-rule=\"evenodd\" d=\"$rings\"/>")
            append("<path fill=\"$eye\" d=\"$pupils\"/>")
            append("</svg>\n")
        }
    }

    private fun svgNum(v: Float): String {
        // Three decimals with trailing zeros dropped: 4.500 becomes "4.5" and 5.000 becomes "5". A
        // tiny negative such as -0.0004 would print as "-0", which is mapped to "0".
        val s = "%.3f".format(Locale.US, v).trimEnd('0').trimEnd('.')
        return if (s == "-0" || s.isEmpty()) "0" else s
    }

    private fun svgPath(s: Shape): String = when (s) {
        is Shape.Circle -> {
            // An SVG arc cannot draw a full circle with equal endpoints, so the circle is drawn as
            // two half-circle arcs.
            val r = s.rect.width() / 2f; val cx = s.rect.centerX(); val cy = s.rect.centerY()
            "M${svgNum(cx - r)} ${svgNum(cy)}a${svgNum(r)} ${svgNum(r)} 0 1 0 ${svgNum(2 * r)} 0a${svgNum(r)} ${svgNum(r)} 0 1 0 ${svgNum(-2 * r)} 0Z"
        }
        is Shape.Poly -> s.pts.mapIndexed { i, (px, py) ->
            "${if (i == 0) "M" else "L"}${svgNum(px)} ${svgNum(py)}"
        }.joinToString("") + "Z"
        is Shape.Box -> {
            val r = s.rect; val rr = s.r.toList()
            // A box with no rounding is written as a plain relative h/v rectangle.
            if (rr.all { it == 0f }) {
                "M${svgNum(r.left)} ${svgNum(r.top)}h${svgNum(r.width())}v${svgNum(r.height())}h${svgNum(-r.width())}Z"
            } else {
                buildString {
                    // Start just past the top-left radius and go clockwise (sweep flag 1). Arcs
                    // are left out for zero radii, so those corners stay sharp.
                    append("M${svgNum(r.left + rr[0])} ${svgNum(r.top)}")
                    append("H${svgNum(r.right - rr[1])}")
                    if (rr[1] > 0) append("A${svgNum(rr[1])} ${svgNum(rr[1])} 0 0 1 ${svgNum(r.right)} ${svgNum(r.top + rr[1])}")
                    append("V${svgNum(r.bottom - rr[2])}")
                    if (rr[2] > 0) append("A${svgNum(rr[2])} ${svgNum(rr[2])} 0 0 1 ${svgNum(r.right - rr[2])} ${svgNum(r.bottom)}")
                    append("H${svgNum(r.left + rr[3])}")
                    if (rr[3] > 0) append("A${svgNum(rr[3])} ${svgNum(rr[3])} 0 0 1 ${svgNum(r.left)} ${svgNum(r.bottom - rr[3])}")
                    append("V${svgNum(r.top + rr[0])}")
                    if (rr[0] > 0) append("A${svgNum(rr[0])} ${svgNum(rr[0])} 0 0 1 ${svgNum(r.left + rr[0])} ${svgNum(r.top)}")
                    append("Z")
                }
            }
        }
    }

    /**
     * Colours are 0xRRGGBB values, and alpha is always forced to fully opaque.
     */
    private fun argb(rgb: Long): Int = rgb.toInt() or 0xFF000000.toInt()

    companion object {
        const val MARGIN = 4

        // Returns null whenever QRMatrix.of returns null.
        fun of(text: String, design: QRDesign): QRArt? =
            QRMatrix.of(text, design.correction)?.let { QRArt(it, design) }
    }
}
