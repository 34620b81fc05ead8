/*
 * Enumerates the percent tools, pairing a stable string id with a display label.
 */
package ae.aldelor.ui

internal enum class PercentTool(val id: String, val label: String) {
    COMPARE("compare", "Compare"),
    SOLVE("solve", "Solve"),
    CHANGE("change", "Increase / decrease"),
    DISCOUNT("discount", "Discount"),
    TAX("tax", "Tax / VAT"),
    TIP("tip", "Tip & Split"),
    MARGIN("margin", "Margin & Markup"),
    GROWTH("growth", "Growth"),
    TOLERANCE("tolerance", "Tolerance");

    companion object {
        /**
         * Matches by id, not by label; any unknown id falls back to COMPARE.
         */
        fun from(id: String): PercentTool = entries.firstOrNull { it.id == id } ?: COMPARE
    }
}
