package ae.aldelor.core

/**
 * One cell of a table: what to print, and how to present it.
 *
 * `text` carries the displayed value; `plain` is a plain rendering of the same
 * value, defaulting to `text`. `span` lets a cell occupy several columns.
 */
data class TableCell(
    val text: String,
    val plain: String = text,
    val style: Style = Style.NORMAL,
    val span: Int = 1,
) {
    /** Presentation intent. The platform decides what each style looks like. */
    enum class Style { NORMAL, HEADER, TITLE, MUTED, WEEKEND, TODAY, HOLIDAY, TOTAL }
}
