/*
 * Gives each section a single fixed colour, held on one object and read by name; Theme uses
 * percent as the primary colour of both schemes.
 */
package ae.aldelor.ui

import androidx.compose.ui.graphics.Color

/** One colour per section, so a section wears the same colour wherever it appears. */
object Tints {
    /**
     * Each value is an ARGB long, and the leading FF gives full alpha.
     */
    val calculator = Color(0xFFF29917)
    val notes      = Color(0xFFC770DB)
    val calendar   = Color(0xFFD94055)
    val percent    = Color(0xFF1F9E59)
    val duration   = Color(0xFF2970F0)
    val shift      = Color(0xFF5952E0)
    val facts      = Color(0xFF0099A8)
    val time       = Color(0xFF0F8CCC)
    val converter  = Color(0xFF19A69E)
    val library    = Color(0xFF6B7280)
    val loan       = Color(0xFF0D8573)
    val gratuity   = Color(0xFF9E6B29)
    val words      = Color(0xFF4D73BF)
    val bestbuy    = Color(0xFFE0731F)
    val charity    = Color(0xFFD95973)
    val countdown  = Color(0xFF8C59D9)
    val qr         = Color(0xFF5B5B6B)
    val stopwatch  = Color(0xFFF27333)
    /**
     * up and down name no section but share this table.
     */
    val up         = Color(0xFF22AD5C)
    val down       = Color(0xFFE64340)
}
