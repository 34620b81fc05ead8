package ae.aldelor.core

data class DataTable(
    val title: String,
    val headerCells: List<TableCell> = emptyList(),
    val bodyRows: List<List<TableCell>> = emptyList(),
) {

    // ── plain-text projections ────────────────────────────────────────────

    val header: List<String> get() = headerCells.map { it.plain }

    /**
     * Unlike tsv, these rows are not padded, so short rows stay short.
     */
    val rows: List<List<String>> get() = bodyRows.map { expand(it) }

    /**
     * Expand spanned cells into a slot per grid column. A cell with `span > 1`
     * covers its own column plus `span − 1` empty trailing slots, so positional
     * consumers (TSV, plain text) see one value per column and nothing shifts.
     */
    private fun expand(row: List<TableCell>): List<String> =
        row.flatMap { cell -> listOf(cell.plain) + List(cell.span - 1) { "" } }

    // ── Exports ───────────────────────────────────────────────────────────

    /** Widest row, in columns — accounting for cells that span several. */
    val columnCount: Int
        get() {
            val fromHeader = headerCells.sumOf { it.span }
            // A row of cells with spans 2, 1 and 1 counts as 4 columns; no body rows count as 0.
            val fromRows = bodyRows.maxOfOrNull { row -> row.sumOf { it.span } } ?: 0
            return maxOf(fromHeader, fromRows)
        }

    /**
     * This only pads, and columnCount is the widest row, so every TSV line gets exactly
     * columnCount fields.
     */
    private fun List<String>.padded(): List<String> =
        if (size < columnCount) this + List(columnCount - size) { "" } else this

    /**
     * Headers + rows as TSV (no title), expanded to one slot per column so the
     * columns stay aligned.
     */
    val tsv: String
        get() = buildList {
            // An empty header adds no line, so the TSV then starts with the first body row.
            if (headerCells.isNotEmpty()) add(expand(headerCells).padded().joinToString("\t"))
            bodyRows.forEach { add(expand(it).padded().joinToString("\t")) }
        }.joinToString("\n")

    /** HTML table with inline styles, the title as its caption. */
    val html: String
        get() {
            val sb = StringBuilder()
            sb.append(
                "<meta charset=\"utf-8\">" +
                        "<table border=\"1\" cellspacing=\"0\" cellpadding=\"5\" " +
                        "style=\"border-collapse:collapse;border:1px solid #9a9a9a;background-color:#ffffff;color:#1a1a1a;" +
                        "font-family:-apple-system,'Helvetica Neue',Arial,sans-serif;font-size:11pt;\">"
            )
            if (title.isNotEmpty()) sb.append(
                "<caption style=\"font-weight:bold;font-size:13pt;padding:6px;" +
                        "text-align:left;background-color:#ffffff;color:#1a1a1a;\">${escape(title)}</caption>"
            )
            if (headerCells.isNotEmpty()) {
                sb.append("<thead><tr>")
                headerCells.forEach { sb.append(tag("th", it)) }
                sb.append("</tr></thead>")
            }
            // The tbody is emitted even when there are no body rows.
            sb.append("<tbody>")
            bodyRows.forEach { row ->
                sb.append("<tr>")
                row.forEach { sb.append(tag("td", it)) }
                sb.append("</tr>")
            }
            sb.append("</tbody></table>")
            return sb.toString()
        }

    /** Render one `<th>`/`<td>` cell with its colspan and inline style. */
    private fun tag(name: String, cell: TableCell): String {
        // The colspan attribute appears only for spans above 1.
        val span = if (cell.span > 1) " colspan=\"${cell.span}\"" else ""
        // Each cell carries its full style inline, so the markup keeps its look without a
        // stylesheet.
        return "<$name$span style=\"${css(cell.style)}\">${escape(cell.text)}</$name>"
    }

    /** Shared border and padding plus a per-style fill and text emphasis. */
    private fun css(style: TableCell.Style): String {
        val rules = when (style) {
            TableCell.Style.NORMAL -> "background-color:#ffffff;color:#1a1a1a;text-align:center;"
            TableCell.Style.HEADER -> "background-color:#e9e9e9;color:#1a1a1a;font-weight:bold;text-align:center;"
            TableCell.Style.TITLE -> "background-color:#f4eaec;color:#a83244;font-weight:bold;font-size:12pt;text-align:center;"
            TableCell.Style.MUTED -> "background-color:#ffffff;color:#b0b0b0;text-align:center;"
            TableCell.Style.WEEKEND -> "background-color:#f1f1f1;color:#6b6b6b;text-align:center;"
            TableCell.Style.TODAY -> "background-color:#d94055;color:#ffffff;font-weight:bold;text-align:center;"
            TableCell.Style.HOLIDAY -> "background-color:#fdf0dc;color:#a86400;font-weight:bold;text-align:center;"
            TableCell.Style.TOTAL -> "background-color:#e9e9e9;color:#1a1a1a;font-weight:bold;"
        }
        return "border:1px solid #9a9a9a;padding:4px 7px;$rules"
    }

    /**
     * Fixed-width plain text: the title, columns aligned and separated by two
     * spaces, and a rule under the header.
     */
    val plainText: String
        get() {
            // The header counts as the first grid row, so header text also sizes the columns.
            val grid = if (headerCells.isEmpty()) bodyRows else listOf(headerCells) + bodyRows
            // With no cells at all, the result is just the title, which may be empty.
            if (grid.isEmpty()) return title
            val columns = columnCount
            // Widths start at 1, so a column holding only empty cells still gets a one-character
            // slot and rule segment.
            val widths = IntArray(columns) { 1 }
            grid.forEach { row ->
                var column = 0
                row.forEach { cell ->
                    // Spanning cells are left ragged—their text outruns the spanned
                    // columns—so only single-column cells should size the columns.
                    if (cell.span == 1 && column < columns) {
                        widths[column] = maxOf(widths[column], cell.plain.length)
                    }
                    // The column advances by the full span even for cells that did not size a
                    // width, so later cells land in their true columns.
                    column += cell.span
                }
            }

            val lines = buildList {
                if (title.isNotEmpty()) {
                    add(title)
                    add("")
                }
                if (headerCells.isNotEmpty()) {
                    add(renderPlainRow(widths, "  ", this@DataTable, headerCells))
                    // Each rule segment matches its column width and uses the same separator, so
                    // the rule lines up under the header.
                    add(widths.joinToString("  ") { "─".repeat(it) })
                }
                bodyRows.forEach { add(renderPlainRow(widths, "  ", this@DataTable, it)) }
            }
            return lines.joinToString("\n")
        }

    companion object {

        /** Render one row of the plain-text table, padding each cell to its column width. */
        private fun renderPlainRow(
            widths: IntArray,
            sep: String,
            table: DataTable,
            row: List<TableCell>,
        ): String {
            val sb = StringBuilder()
            var column = 0
            row.forEach { cell ->
                val span = minOf(cell.span, widths.size - column)
                // A spanned cell swallows the columns it covers plus the separators
                // between them, so a long value fits across instead of overflowing.
                var width = (column until column + span).sumOf { widths[it] }
                // The separators between covered columns join the span, so widths 3 and 4 under a
                // span of 2 give 3 + 4 + 2 = 9 characters.
                width += sep.length * maxOf(0, cell.span - 1)
                // padEnd never cuts text, so a value longer than its slot pushes every later cell
                // in the row to the right.
                sb.append(cell.plain.padEnd(maxOf(width, cell.plain.length)))
                column += cell.span
                // No separator after the last column; trailing blanks are trimmed.
                if (column < table.columnCount) sb.append(sep)
            }
            // This drops the padding after the last cell, so lines carry no trailing blanks.
            return sb.toString().trimEnd()
        }

        /** Build from a plain header row plus string rows. */
        fun of(title: String, header: List<String>, rows: List<List<String>>) =
            DataTable(
                title = title,
                headerCells = header.map { TableCell(it, style = TableCell.Style.HEADER) },
                bodyRows = rows.map { row -> row.map { TableCell(it) } },
            )

        /** Escape `&`, `<`, `>` and `"` for safe insertion into HTML. */
        fun escape(text: String): String = text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
    }

}
