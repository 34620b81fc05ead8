/*
 * Defines a QR style as a module shape, a finder-eye shape, a palette and a background, and ships
 * a fixed catalogue of presets that callers look up by id. The derived correction letter depends
 * only on the module shape, and its letters are among those QRMatrix.of accepts. The catalogue's
 * order matters: its first entry is the fallback for any unknown id.
 */
package ae.aldelor.core

/** A styled QR design: module shape + finder-eye shape + one or two colours. */
data class QRDesign(
    val id: String,
    val name: String,
    val dots: Dots,
    val eyes: Eyes,
    val colors: List<Long>,
    val eyeColor: Long?,
    val background: Long
) {
    /**
     * Ten module shapes. Only SQUARE and HORIZONTAL get correction level M; each of the other
     * eight yields Q.
     */
    enum class Dots { SQUARE, ROUNDED, CIRCLE, SMALL, DIAMOND, VERTICAL, HORIZONTAL, HEXAGON, PLUS, SPARKLE }
    /**
     * Six finder-eye shapes. The eye shape never affects the correction level, which reads only
     * dots.
     */
    enum class Eyes { SQUARE, ROUNDED, CIRCLE, LEAF, TARGET, DROP }

    // Square and horizontal modules use level M; every other style uses Q.
    val correction: String get() = if (dots != Dots.SQUARE && dots != Dots.HORIZONTAL) "Q" else "M"

    /**
     * Holds the immutable preset catalogue and its id lookup.
     */
    companion object {
        /**
         * Each of the 29 ids is distinct, and each colour is a 0xRRGGBB value with no alpha byte.
         * Every palette holds one or two entries. Only aldelor, gold, royal, cherry and ruby set a
         * separate eye colour; the rest pass null. A duplicate id added later would never be
         * returned by named, because that lookup stops at the first match.
         */
        val all: List<QRDesign> = listOf(
            QRDesign("classic", "Classic", Dots.SQUARE, Eyes.SQUARE, listOf(0x000000), null, 0xFFFFFF),
            QRDesign("rounded", "Rounded", Dots.ROUNDED, Eyes.ROUNDED, listOf(0x1C1C1E), null, 0xFFFFFF),
            QRDesign("dots", "Dots", Dots.CIRCLE, Eyes.CIRCLE, listOf(0x1E3A8A), null, 0xFFFFFF),
            QRDesign("aldelor", "AldeLor", Dots.ROUNDED, Eyes.ROUNDED, listOf(0x262626), 0xD97706, 0xFFFFFF),
            QRDesign("ocean", "Ocean", Dots.CIRCLE, Eyes.ROUNDED, listOf(0x0E7490, 0x1D4ED8), null, 0xFFFFFF),
            QRDesign("forest", "Forest", Dots.ROUNDED, Eyes.CIRCLE, listOf(0x166534), null, 0xF0FDF4),
            QRDesign("berry", "Berry", Dots.CIRCLE, Eyes.ROUNDED, listOf(0x9D174D, 0x6D28D9), null, 0xFFFFFF),
            QRDesign("sunset", "Sunset", Dots.SQUARE, Eyes.ROUNDED, listOf(0xC2410C, 0xBE185D), null, 0xFFF7ED),
            QRDesign("mosaic", "Mosaic", Dots.SMALL, Eyes.SQUARE, listOf(0x4338CA, 0x7C3AED), null, 0xFFFFFF),
            QRDesign("lines", "Lines", Dots.VERTICAL, Eyes.ROUNDED, listOf(0x0F172A), null, 0xFFFFFF),
            QRDesign("sky", "Sky", Dots.HORIZONTAL, Eyes.CIRCLE, listOf(0x0369A1, 0x0E7490), null, 0xF0F9FF),
            QRDesign("crystal", "Crystal", Dots.DIAMOND, Eyes.TARGET, listOf(0x1E3A8A, 0x6D28D9), null, 0xFFFFFF),
            QRDesign("mint", "Mint", Dots.SMALL, Eyes.CIRCLE, listOf(0x0F766E, 0x15803D), null, 0xF0FDFA),
            QRDesign("gold", "Gold", Dots.CIRCLE, Eyes.TARGET, listOf(0x1C1917), 0xB45309, 0xFFFBEB),
            QRDesign("coffee", "Coffee", Dots.ROUNDED, Eyes.TARGET, listOf(0x5B3A29), null, 0xFAF5EF),
            QRDesign("royal", "Royal", Dots.VERTICAL, Eyes.LEAF, listOf(0x1E3A8A), 0xB45309, 0xFFFFFF),
            QRDesign("candy", "Candy", Dots.CIRCLE, Eyes.CIRCLE, listOf(0xDB2777, 0xC2410C), null, 0xFFF1F2),
            QRDesign("slate", "Slate", Dots.HORIZONTAL, Eyes.SQUARE, listOf(0x334155, 0x0F172A), null, 0xF8FAFC),
            QRDesign("grape", "Grape", Dots.DIAMOND, Eyes.ROUNDED, listOf(0x6D28D9), null, 0xFAF5FF),
            QRDesign("cherry", "Cherry", Dots.ROUNDED, Eyes.LEAF, listOf(0xB91C1C), 0x1C1917, 0xFFFFFF),
            QRDesign("honey", "Honey", Dots.HEXAGON, Eyes.TARGET, listOf(0x92400E, 0xB45309), null, 0xFFFBEB),
            QRDesign("stitch", "Stitch", Dots.PLUS, Eyes.SQUARE, listOf(0x0F172A), null, 0xFFFFFF),
            QRDesign("sparkle", "Sparkle", Dots.SPARKLE, Eyes.CIRCLE, listOf(0x7C3AED, 0xBE185D), null, 0xFFFFFF),
            QRDesign("lagoon", "Lagoon", Dots.ROUNDED, Eyes.DROP, listOf(0x0369A1, 0x0F766E), null, 0xF0F9FF),
            QRDesign("lavender", "Lavender", Dots.CIRCLE, Eyes.DROP, listOf(0x6D28D9), null, 0xF5F3FF),
            QRDesign("emerald", "Emerald", Dots.HEXAGON, Eyes.LEAF, listOf(0x047857, 0x065F46), null, 0xECFDF5),
            QRDesign("ruby", "Ruby", Dots.DIAMOND, Eyes.DROP, listOf(0x9F1239), 0x1C1917, 0xFFF1F2),
            QRDesign("desert", "Desert", Dots.PLUS, Eyes.TARGET, listOf(0x9A3412, 0x78350F), null, 0xFFF7ED),
            QRDesign("navy", "Navy", Dots.VERTICAL, Eyes.DROP, listOf(0x1E3A8A, 0x0F172A), null, 0xF8FAFC)
        )

        /**
         * Does a linear scan by exact, case-sensitive id and never returns null. For example,
         * named("ocean") returns the Ocean preset, while named("missing") or named("") falls back
         * to all[0], the Classic preset. Because of this fallback, the catalogue must stay
         * non-empty.
         */
        fun named(id: String): QRDesign = all.firstOrNull { it.id == id } ?: all[0]
    }
}
