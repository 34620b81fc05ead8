package ae.aldelor.ui

/** What the margin tool works out: both figures from cost and price, or the price for a target. */
internal enum class MarginMode(val label: String) {
    BOTH("Margin & markup"),
    TARGET_MARGIN("Price for a margin"),
    TARGET_MARKUP("Price for a markup"),
}
