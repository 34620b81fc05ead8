package ae.aldelor.core

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

/** ZXing-backed QR module matrix. */
class QRMatrix private constructor(val size: Int, private val dark: BooleanArray) {

    /**
     * Coordinates outside the grid read as light instead of throwing.
     */
    fun isDark(x: Int, y: Int): Boolean =
        x in 0 until size && y in 0 until size && dark[y * size + x]

    /** True for the 7×7 finder-eye regions in the three corners. */
    fun inEye(x: Int, y: Int): Boolean =
        (x < 7 && y < 7) || (x >= size - 7 && y < 7) || (x < 7 && y >= size - 7)

    companion object {
        fun of(text: String, correction: String = "Q"): QRMatrix? {
            if (text.isEmpty()) return null
            // Re-read the UTF-8 bytes as ISO-8859-1 so each byte maps to one character.
            val latin1 = String(text.toByteArray(Charsets.UTF_8), Charsets.ISO_8859_1)
            val level = when (correction) {
                "L" -> ErrorCorrectionLevel.L
                "M" -> ErrorCorrectionLevel.M
                "H" -> ErrorCorrectionLevel.H
                else -> ErrorCorrectionLevel.Q
            }
            // Encoding failures, such as text too long for the level, give null instead of
            // throwing.
            val bm = runCatching { Encoder.encode(latin1, level).matrix }.getOrNull() ?: return null
            val n = bm.width
            // Row-major like isDark: with n = 21, index 22 is x = 1, y = 1.
            return BooleanArray(n * n) { i -> bm.get(i % n, i / n).toInt() == 1 }.let { QRMatrix(n, it) }
        }
    }
}
