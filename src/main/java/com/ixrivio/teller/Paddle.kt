/*
 * Runs offline OCR on a bitmap and returns the recognized text. The detection model produces a
 * probability map, and its connected regions become boxes; wide boxes are split into words, each
 * word crop goes through the recognition model with greedy CTC decoding, and readings are filtered
 * by confidence and grouped into lines. Shared state is the two sessions and the character table,
 * filled by load on first use. read calls load before anything else because detect and readCrop
 * dereference det and rec with !!.
 */
package com.ixrivio.teller

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import java.nio.FloatBuffer
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Offline OCR: PaddleOCR text detection + Arabic/Latin recognition, run
 * through ONNX Runtime. The models are loaded from assets/paddle/.
 */
object Paddle {
    private val env: OrtEnvironment by lazy { OrtEnvironment.getEnvironment() }
    /**
     * Null until load runs; load treats a non-null det as already loaded.
     */
    private var det: OrtSession? = null
    private var rec: OrtSession? = null
    /**
     * Position i holds the text for recognition class i, so class 0, the CTC blank, maps to an
     * empty string.
     */
    private var chars: List<String> = emptyList()

    /**
     * Arabic block test; it decides whether a reading is reordered and whether a line is laid out
     * right to left.
     */
    private val arabic = Regex("[\\u0600-\\u06FF]")
    /**
     * Characters that stay in their own order as runs when Arabic text is reversed: ASCII letters
     * and digits, Arabic-Indic and extended Arabic-Indic digits, space and a few punctuation
     * marks.
     */
    private val keepOrder = Regex("[a-zA-Z0-9٠-٩۰-۹ :*./%+\\-]")

    /**
     * The lock is the Paddle object, so concurrent first calls create the sessions only once.
     */
    @Synchronized
    private fun load(ctx: Context) {
        if (det != null) return
        val opts = OrtSession.SessionOptions().apply {
            setIntraOpNumThreads(4)
        }
        det = env.createSession(ctx.assets.open("paddle/det.onnx").use { it.readBytes() }, opts)
        rec = env.createSession(ctx.assets.open("paddle/rec.onnx").use { it.readBytes() }, opts)
        // removeSuffix drops one trailing newline so split does not add an empty final entry.
        val dict = ctx.assets.open("paddle/rec_dict.txt").bufferedReader().use { it.readText() }
            .removeSuffix("\n").split("\n")
        // CTC layout: index 0 is <blank>, then the dict, then a trailing
        // space token
        chars = listOf("") + dict + " "
    }

    /**
     * Half-open rectangle in source pixels: x1 and y1 are exclusive, so w and h are plain
     * differences.
     */
    class Box(val x0: Int, val y0: Int, val x1: Int, val y1: Int) {
        val h get() = y1 - y0
        val w get() = x1 - x0
    }

    /** Detect text regions: heatmap connected components → boxes in source px. */
    private fun detect(src: Bitmap): List<Box> {
        val H0 = src.height
        val W0 = src.width
        val limit = 1600
        var ratio = 1f
        // Example: 4000x3000 gives ratio 0.4, so W = 1600 and H = 1200/32 = 37.5, rounded to 38,
        // giving 1216. A 100x40 image is enlarged instead: ratio 1.6 gives 160x64.
        if (max(W0, H0) > limit) ratio = limit.toFloat() / max(W0, H0)
        if (min(W0, H0) * ratio < 64) ratio = 64f / min(W0, H0)
        val W = (max(32, ((W0 * ratio) / 32).roundToInt() * 32))
        val H = (max(32, ((H0 * ratio) / 32).roundToInt() * 32))
        val scaled = Bitmap.createScaledBitmap(src, W, H, true)
        val px = IntArray(W * H)
        scaled.getPixels(px, 0, W, 0, 0, W, H)
        // createScaledBitmap may return src itself when the size is unchanged, and the caller's
        // bitmap must not be recycled.
        if (scaled !== src) scaled.recycle()

        // per-channel mean/std normalization
        val mean = floatArrayOf(0.485f, 0.456f, 0.406f)
        val std = floatArrayOf(0.229f, 0.224f, 0.225f)
        val input = FloatArray(3 * W * H)
        val plane = W * H
        for (i in 0 until plane) {
            val p = px[i]
            // Android pixels are ARGB ints, so the low byte is blue and bits 16-23 are red; plane
            // 0 receives the low byte and is normalized with mean[0] and std[0].
            val r = (p and 0xff) / 255f
            val g = ((p shr 8) and 0xff) / 255f
            val b = ((p shr 16) and 0xff) / 255f
            input[i] = (r - mean[0]) / std[0]
            input[plane + i] = (g - mean[1]) / std[1]
            input[2 * plane + i] = (b - mean[2]) / std[2]
        }
        val workDims = longArrayOf(1, 3, H.toLong(), W.toLong())
        val prob: FloatArray
        // The input is NCHW, and the output is read as one flat H*W map indexed y*W+x.
        OnnxTensor.createTensor(env, FloatBuffer.wrap(input), workDims).use { t ->
            val s = det!!
            s.run(mapOf(s.inputNames.first() to t)).use { r ->
                val buf = (r[0] as OnnxTensor).floatBuffer
                prob = FloatArray(buf.remaining()).also { buf.get(it) }
            }
        }

        val th = 0.5f
        val visited = BooleanArray(plane)
        // Each pixel is marked visited when it is enqueued, so it enters the queue at most once
        // and plane slots are enough.
        val queue = IntArray(plane)
        val boxes = mutableListOf<Box>()
        val scaleX = W0.toFloat() / W
        val scaleY = H0.toFloat() / H
        // Breadth-first flood fill over 8-connected pixels above the threshold, tracking the
        // bounding box and the summed probability.
        for (start in 0 until plane) {
            if (visited[start] || prob[start] <= th) continue
            var head = 0; var tail = 0
            queue[tail++] = start; visited[start] = true
            var minX = W; var maxX = 0; var minY = H; var maxY = 0; var count = 0
            var sum = 0.0
            while (head < tail) {
                val idx = queue[head++]
                val yy = idx / W; val xx = idx % W
                count++; sum += prob[idx]
                if (xx < minX) minX = xx
                if (xx > maxX) maxX = xx
                if (yy < minY) minY = yy
                if (yy > maxY) maxY = yy
                for (dy in -1..1) for (dx in -1..1) {
                    val nx = xx + dx; val ny = yy + dy
                    if (nx in 0 until W && ny in 0 until H) {
                        val ni = ny * W + nx
                        if (!visited[ni] && prob[ni] > th) {
                            visited[ni] = true; queue[tail++] = ni
                        }
                    }
                }
            }
            val cw = maxX - minX + 1
            val chh = maxY - minY + 1
            // Components thinner than 3 px, or with a mean probability below 0.6, are discarded.
            if (min(cw, chh) < 3) continue
            if (sum / count < 0.6) continue
            // unclip: offset = area * 1.5 / perimeter
            val offset = (cw * chh * 1.5f) / ((cw + chh) * 2f)
            val nx0 = minX - offset; val ny0 = minY - offset
            val nx1 = (maxX + 1) + offset; val ny1 = (maxY + 1) + offset
            if (min(nx1 - nx0, ny1 - ny0) < 5) continue
            // Start edges are floored and end edges are ceiled after scaling back to source
            // pixels, then clamped to the image.
            boxes.add(Box(
                (nx0 * scaleX).toInt().coerceAtLeast(0),
                (ny0 * scaleY).toInt().coerceAtLeast(0),
                ceil(nx1 * scaleX).toInt().coerceAtMost(W0),
                ceil(ny1 * scaleY).toInt().coerceAtMost(H0)))
        }
        // Clamping can shrink boxes at the image edge, so ones one pixel wide or tall are dropped.
        return boxes.filter { it.w > 1 && it.h > 1 }
    }

    /**
     * Splits a wide box into words at runs of blank columns, i.e. columns
     * without foreground pixels between the first and last text rows.
     * Only boxes at least 2.5 times wider than tall are candidates.
     */
    private fun splitWords(src: Bitmap, b: Box): List<Box> {
        // narrower boxes are kept whole
        if (b.w < b.h * 2.5f) return listOf(b)
        val bw = b.w; val bh = b.h
        val px = IntArray(bw * bh)
        src.getPixels(px, 0, bw, b.x0, b.y0, bw, bh)
        // Integer luminance 0..255 using weights 299/587/114 per thousand on red, green and blue.
        val lum = IntArray(bw * bh) { i ->
            val p = px[i]
            (((p shr 16) and 0xff) * 299 + ((p shr 8) and 0xff) * 587 + (p and 0xff) * 114) / 1000
        }
        // median luminance from the histogram = background level
        val hist = IntArray(256)
        for (v in lum) hist[v]++
        var bgPos = 0
        var seen = 0
        // Walks the histogram until the cumulative count reaches half the pixels, so bgPos is the
        // median. For 10 pixels it stops at the first value where seen reaches 5.
        while (true) {
            if (bgPos >= 256) { bgPos = 0; break }
            seen += hist[bgPos]
            if (seen * 2 >= lum.size) break
            bgPos++
        }
        // foreground: luminance more than 60 away from the background
        val fg = BooleanArray(lum.size) { kotlin.math.abs(lum[it] - bgPos) > 60 }
        var top = -1; var bot = -1
        for (y in 0 until bh) { // first and last rows holding foreground
            for (x in 0 until bw) if (fg[y * bw + x]) { if (top < 0) top = y; bot = y; break }
        }
        // No foreground at all means there is nothing to split on.
        if (top < 0) return listOf(b)
        val textH = bot - top + 1
        // A column counts as text if any pixel between the first and last text rows is foreground.
        val colFg = BooleanArray(bw) { x -> (top..bot).any { y -> fg[y * bw + x] } }
        // Example: text 20 rows tall needs 6 blank columns to split; the floor is 3.
        val gap = max(3, (textH * 0.3f).toInt())
        val segs = mutableListOf<Pair<Int, Int>>()
        var start = -1; var last = -1; var blank = 0
        for (x in 0 until bw) {
            if (colFg[x]) {
                if (start < 0) start = x
                // When a text column follows a long enough blank run, the segment [start, last+1)
                // is closed and a new one opens at this column.
                if (blank >= gap && last >= 0 && x - blank > start) {
                    segs.add(start to last + 1); start = x
                }
                last = x; blank = 0
            } else blank++
        }
        // Closes the segment still open at the right edge.
        if (start >= 0 && last >= 0) segs.add(start to last + 1)
        if (segs.size <= 1) return listOf(b)
        // Each word is widened by a quarter of the text height (at least 2 px) and clamped to the
        // region; the full height is kept, and padded neighbours may overlap.
        val pad = max(2, (textH * 0.25f).toInt())
        return segs.map { (a, c) ->
            Box(max(b.x0, b.x0 + a - pad), b.y0, min(b.x1, b.x0 + c + pad), b.y1)
        }
    }

    /**
     * Tall crops are read both as they are and rotated by -90 degrees;
     * the reading with the higher confidence wins.
     */
    private fun recognize(src: Bitmap, b: Box): Pair<String, Float> {
        // createBitmap hands back an immutable src itself for a box that covers it whole, and
        // readCrop recycles its crop, so that one is read from a copy.
        val crop = Bitmap.createBitmap(src, b.x0, b.y0, b.w, b.h)
            .let { if (it === src) src.copy(Bitmap.Config.ARGB_8888, false) else it }
        // Tall means the height is at least 1.5 times the width.
        if (crop.height < crop.width * 1.5f)
            return readCrop(crop) // not tall: upright only
        // The rotated copy must be made before readCrop(crop), because readCrop recycles the crop
        // it is given.
        val flipped = Bitmap.createBitmap(crop, 0, 0, crop.width, crop.height,
            Matrix().apply { postRotate(-90f) }, true)
        val a = readCrop(crop)
        val fr = readCrop(flipped)
        return if (fr.second > a.second) fr else a
    }

    /** Recognize one crop; returns (text, mean top-1 confidence). */
    private fun readCrop(crop: Bitmap): Pair<String, Float> {
        // input height is 48; the padded input width follows the aspect
        // ratio, kept within 320..3200
        val scaledW = min(3200, max(320,
            (crop.width.toFloat() / crop.height * 48).toInt()))
        // w is the width the crop actually fills. Example: 100x50 gives 96, so scaledW is 320 and
        // columns 96..319 stay 0. A 5000x10 crop gives 24000, so both are capped at 3200.
        val w = min(scaledW, ceil(crop.width.toFloat() / crop.height * 48).toInt()).coerceAtLeast(1)
        // bilinear filtering
        val scaled = Bitmap.createScaledBitmap(crop, w, 48, true)
        // From here the crop is recycled. If scaling returned the crop unchanged, it is recycled
        // as scaled instead.
        if (scaled !== crop) crop.recycle()
        val px = IntArray(w * 48)
        scaled.getPixels(px, 0, w, 0, 0, w, 48)
        scaled.recycle()
        val input = FloatArray(3 * 48 * scaledW)
        val plane = 48 * scaledW
        for (y in 0 until 48) for (x in 0 until w) {
            val p = px[y * w + x]
            // Maps each channel from 0..255 to -1..1, with the low byte in plane 0 as in
            // detection.
            val r = ((p and 0xff) / 255f - 0.5f) / 0.5f
            val g = (((p shr 8) and 0xff) / 255f - 0.5f) / 0.5f
            val bb = (((p shr 16) and 0xff) / 255f - 0.5f) / 0.5f
            val i = y * scaledW + x
            input[i] = r; input[plane + i] = g; input[2 * plane + i] = bb
        }
        return OnnxTensor.createTensor(env, FloatBuffer.wrap(input),
            longArrayOf(1, 3, 48L, scaledW.toLong())).use { t ->
            val s = rec!!
            s.run(mapOf(s.inputNames.first() to t)).use { r ->
                val out = r[0] as OnnxTensor
                val shape = out.info.shape // [1, timesteps, numClasses]
                val steps = shape[1].toInt(); val cls = shape[2].toInt()
                val buf = out.floatBuffer
                val logits = FloatArray(buf.remaining()).also { buf.get(it) }
                val text = StringBuilder()
                var prev = -1; var used = 0; var confSum = 0f
                // Greedy CTC: take the top class at each step and skip blanks and repeats of the
                // previous step. A blank between repeats resets prev, so 5,5,0,5 yields two
                // characters.
                for (s2 in 0 until steps) {
                    val o = s2 * cls
                    var bi = 0; var bv = logits[o]
                    for (c in 1 until cls) {
                        val v = logits[o + c]; if (v > bv) { bv = v; bi = c }
                    }
                    if (bi != 0 && bi != prev && bi < chars.size) {
                        // Confidence is the raw top output value averaged over the emitted
                        // characters only.
                        text.append(chars[bi]); confSum += bv; used++
                    }
                    prev = bi
                }
                // Arabic text: reverse the sequence of characters while keeping
                // Latin/digit runs in their order, then turn 'l', 'L', 'I', '|'
                // next to Arabic letters into alef
                var out2 = text.toString()
                // Example: two Arabic letters A and B followed by 12 give the parts A, B and "12",
                // which reverse to "12BA".
                if (arabic.containsMatchIn(out2)) {
                    val parts = mutableListOf<String>()
                    val buf = StringBuilder()
                    for (ch in out2) {
                        if (keepOrder.matches(ch.toString())) buf.append(ch)
                        else {
                            if (buf.isNotEmpty()) { parts.add(buf.toString()); buf.clear() }
                            parts.add(ch.toString())
                        }
                    }
                    if (buf.isNotEmpty()) parts.add(buf.toString())
                    out2 = parts.asReversed().joinToString("")
                    // The lookbehind and lookahead only match letters in U+0621..U+064A.
                    out2 = out2.replace(Regex("(?<=[\\u0621-\\u064a])[lLI|]|[lLI|](?=[\\u0621-\\u064a])"), "ا")
                }
                // trim removes edge spaces such as the trailing space token; a reading with no
                // emitted characters gets confidence 0.
                Pair(out2.trim(), if (used == 0) 0f else confSum / used)
            }
        }
    }

    /**
     * Returns one text line per group, with words joined by single spaces, or an empty string when
     * nothing survives the filters.
     */
    fun read(ctx: Context, src: Bitmap): String {
        load(ctx)
        val items = mutableListOf<Pair<String, Box>>()
        for (region in detect(src)) for (b in splitWords(src, region)) {
            val (text, conf) = recognize(src, b)
            // drop low-confidence readings
            if (!(conf >= 0.5f)) continue
            val hasAlnum = text.any { it.isLetterOrDigit() }
            // single characters need a higher confidence
            if (!hasAlnum || (text.length <= 1 && conf < 0.85f)) continue
            items.add(text to b)
        }
        // Sorts by the integer vertical center, so line grouping only needs to look at the most
        // recent line.
        if (items.size > 1) items.sortBy { (it.second.y0 + it.second.y1) / 2 }
        // A line keeps the center and height of its first item; later items do not change them.
        class Line(var cy: Float, val h: Int, val items: MutableList<Pair<String, Box>>)
        val lines = mutableListOf<Line>()
        for (it in items) {
            val icy = (it.second.y0 + it.second.y1) / 2f
            val h = it.second.h
            /**
             * Joins the last line when the centers differ by less than half the smaller height.
             * Example: a line at 100 with height 30 accepts an item of height 20 centered at 108,
             * but not one centered at 110.
             */
            val line = lines.lastOrNull()?.takeIf { ln ->
                kotlin.math.abs(ln.cy - icy) < minOf(h, ln.h) * 0.5f
            }
            if (line != null) line.items.add(it)
            else lines.add(Line(icy, h, mutableListOf(it)))
        }
        return lines.joinToString("\n") { ln ->
            val rtl = ln.items.any { arabic.containsMatchIn(it.first) }
            // A line holding any Arabic is ordered by descending x0, so it reads right to left.
            ln.items.sortedBy { if (rtl) -it.second.x0 else it.second.x0 }
                .joinToString(" ") { it.first }
        }
    }
}
