/*
 * Decodes an image from a content Uri into a downsampled ARGB_8888 bitmap and passes it to
 * Paddle.read to get text. The bitmap is recycled afterwards. load decodes twice: once for size
 * only, then with a power-of-two sample size. tune runs the same recognition over named files and
 * logs the timings.
 */
package com.ixrivio.teller

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import kotlin.io.use

/** On-device OCR. */
object Ocr {

    private fun load(ctx: Context, uri: Uri): Bitmap? {
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. A missing
        // stream or an undecodable image leaves them non-positive, so load returns null.
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, o) }
        if (o.outWidth <= 0 || o.outHeight <= 0) return null
        // Halve the sample size while the larger side stays at or above 2400 px
        var sample = 1
        // Example: 5000 px gives 5000/1/2 = 2500 ≥ 2400, so sample becomes 2. Then 5000/2/2 = 1250
        // stops the loop, and decoding happens at about 2500 px.
        while (maxOf(o.outWidth, o.outHeight) / sample / 2 >= 2400) sample *= 2
        val o2 = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        // The stream is reopened because the bounds pass consumed the first one.
        return ctx.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, o2)
        }
    }

    fun read(ctx: Context, uri: Uri): String {
        val bmp = load(ctx, uri) ?: throw IllegalStateException(T("The picture could not be opened."))
        try {
            return Paddle.read(ctx, bmp)
        } finally {
            // Recycling in finally frees the pixels even when recognition throws.
            bmp.recycle()
        }
    }

    /** Debug helper: runs OCR on each comma-separated file from the external files dir and logs the result. */
    fun tune(ctx: Context, names: String) {
        for (name in names.split(",")) {
            // Missing or undecodable files are skipped without logging.
            val bmp = BitmapFactory.decodeFile(File(ctx.getExternalFilesDir(null), name).path) ?: continue
            val t = System.currentTimeMillis()
            val text = try {
                Paddle.read(ctx, bmp)
            } catch (e: Throwable) {
                "ERROR $e"
            }
            android.util.Log.i(
                "SampleTellerOCR", "VAR best $name ms=${System.currentTimeMillis() - t} conf=0 TEXT=${text.replace("\n", " ⏎ ")}"
            )
            bmp.recycle()
        }
        android.util.Log.i("SampleTellerOCR", "DONE")
    }
}
