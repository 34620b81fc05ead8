package ae.aldelor.core

import java.math.BigDecimal
import java.text.Collator

/**
 * An **editable** table. Unlike [DataTable] (the display snapshot produced by [dataTable]),
 * a [GridTable] supports editing: header/cell values can be replaced and rows or columns
 * added or removed. Every edit returns a new instance.
 */
data class GridTable(
    val header: List<String> = emptyList(),
    val rows: List<List<String>> = emptyList(),
) {
    val hasHeader: Boolean get() = header.isNotEmpty()

    val columnCount: Int
        get() = maxOf(header.size, rows.maxOfOrNull { it.size } ?: 0)

    val rowCount: Int get() = rows.size

    val isEmpty: Boolean get() = header.isEmpty() && rows.isEmpty()

    /** Returns a copy of [this] with every row (and a non-empty header) padded to
     * [columnCount] so the grid is rectangular. */
    fun normalise(): GridTable {
        val cols = columnCount
        if (cols == 0) return this
        val h = if (header.isEmpty() || header.size >= cols) header
        else header + List(cols - header.size) { "" }
        val r = rows.map { row -> if (row.size >= cols) row else row + List(cols - row.size) { "" } }
        return copy(header = h, rows = r)
    }

    fun setCell(row: Int, column: Int, value: String): GridTable {
        // Only existing rows can be set; this never appends a row.
        if (row !in rows.indices || column < 0) return this
        val newRows = rows.mapIndexed { i, r ->
            if (i != row) r else {
                // Setting column 5 in a 3-cell row widens that row to 6 cells, and normalise then
                // pads every other row to 6.
                val padded = if (column >= r.size) r + List(column - r.size + 1) { "" } else r
                padded.toMutableList().also { it[column] = value }
            }
        }
        return copy(rows = newRows).normalise()
    }

    fun setHeader(column: Int, value: String): GridTable {
        if (column < 0) return this
        // An empty header becomes a blank header columnCount wide. The result is not normalised,
        // so the header can end up wider than the rows.
        val base = if (header.isEmpty()) List(columnCount) { "" } else header
        val padded = if (column >= base.size) base + List(column - base.size + 1) { "" } else base
        return copy(header = padded.toMutableList().also { it[column] = value })
    }

    fun addRow(at: Int? = null): GridTable {
        // Even an empty table gets a one-cell row, so the new row is visible.
        val cols = maxOf(1, columnCount)
        val blank = List(cols) { "" }
        val index = at?.coerceIn(0, rows.size) ?: rows.size
        return copy(rows = rows.toMutableList().also { it.add(index, blank) })
    }

    fun removeRow(at: Int): GridTable {
        if (at !in rows.indices) return this
        return copy(rows = rows.toMutableList().also { it.removeAt(at) })
    }

    fun addColumn(at: Int? = null): GridTable {
        val index = at?.coerceIn(0, columnCount) ?: columnCount
        val newHeader = if (header.isEmpty()) header else
            header.toMutableList().also { it.add(minOf(index, it.size), "") }
        // Rows shorter than index get the blank cell at their end. The result is not normalised.
        val newRows = rows.map { it.toMutableList().also { r -> r.add(minOf(index, r.size), "") } }
        return GridTable(newHeader, newRows)
    }

    fun removeColumn(at: Int): GridTable {
        // The last remaining column is never removed. Rows too short to reach at are left as they
        // are.
        if (at !in 0 until columnCount || columnCount <= 1) return this
        val newHeader = if (at in header.indices) header.toMutableList().also { it.removeAt(at) } else header
        val newRows = rows.map { if (at in it.indices) it.toMutableList().also { r -> r.removeAt(at) } else it }
        return GridTable(newHeader, newRows)
    }

    /** Promote the first row to a header, or demote the header back into the first row. */
    fun toggleHeader(): GridTable = when {
        hasHeader -> copy(header = emptyList(), rows = listOf(header) + rows)
        rows.isNotEmpty() -> copy(header = rows.first(), rows = rows.drop(1))
        else -> this
    }

    /** Prepend a row-number column — a header cell [label] (default `#`) and 1, 2, 3…
     * down the data rows. */
    fun numberRows(label: String = "#"): GridTable {
        val h = if (header.isEmpty()) header else listOf(label) + header
        val r = rows.mapIndexed { i, row -> listOf((i + 1).toString()) + row }
        return GridTable(h, r).normalise()
    }

    /** True when the leading column is already 1, 2, 3… down the data rows. */
    val isNumbered: Boolean
        get() = columnCount >= 2 && rows.isNotEmpty() &&
            rows.withIndex().all { (i, row) -> row.firstOrNull() == (i + 1).toString() }

    /** Swap rows and columns. Any header row is folded in as a first data row. */
    fun transpose(): GridTable {
        val grid = (if (hasHeader) listOf(header) else emptyList()) + rows
        // The width comes from the first grid row, which is the header when there is one. Cells
        // beyond that width in longer rows are not carried over.
        val cols = grid.firstOrNull()?.size ?: 0
        if (cols == 0) return this
        val newRows = (0 until cols).map { c -> grid.map { r -> if (c in r.indices) r[c] else "" } }
        return GridTable(emptyList(), newRows)
    }

    /** Sort the data rows by column [by]. Numeric-looking columns sort numerically (blank
     * cells count as zero); otherwise a locale-aware case-insensitive comparison. Order is
     * stable, and the header row stays in place. */
    fun sort(by: Int, ascending: Boolean = true): GridTable {
        if (by !in 0 until columnCount) return this
        fun cell(r: List<String>) = r.getOrElse(by) { "" }
        // A single cell that neither parses nor is blank switches the whole column to text order;
        // an all-blank column counts as numeric, so every pair ties and the order is unchanged.
        val numeric = rows.all { Num.parse(cell(it)) != null || cell(it).isEmpty() }
        val collator = Collator.getInstance().apply {
            // SECONDARY strength treats case variants as equal but keeps accented letters
            // distinct, using the default locale.
            strength = Collator.SECONDARY
        }
        val sorted = rows.sortedWith { a, b ->
            val cmp = if (numeric) {
                (Num.parse(cell(a)) ?: BigDecimal.ZERO)
                    .compareTo(Num.parse(cell(b)) ?: BigDecimal.ZERO)
            } else collator.compare(cell(a), cell(b))
            // Ties stay 0 when negated, so descending order still keeps equal rows in their
            // original order.
            if (ascending) cmp else -cmp
        }
        return copy(rows = sorted)
    }

    /** Display snapshot of this grid, titled [title]. */
    fun dataTable(title: String = ""): DataTable =
        DataTable(
            title,
            header.map { c -> TableCell(text = c, style = TableCell.Style.HEADER) },
            rows.map { r -> r.map { c -> TableCell(text = c) } },
        )

    val tsv: String get() = dataTable().tsv

    val markdown: String
        get() {
            val cols = columnCount
            if (cols == 0) return ""
            fun line(cells: List<String>): String {
                val padded = cells + List(maxOf(0, cols - cells.size)) { "" }
                return "| " + padded.joinToString(" | ") { it.replace("|", "\\|") } + " |"
            }
            // Markdown needs a header line, so a blank one is written when there is no header.
            val h = if (hasHeader) header else List(cols) { "" }
            return buildString {
                appendLine(line(h))
                // With 2 columns this gives "| --- | --- |".
                appendLine("|" + " --- |".repeat(cols))
                rows.forEach { appendLine(line(it)) }
            }.trimEnd()
        }

    companion object {
        fun of(header: List<String> = emptyList(), rows: List<List<String>> = emptyList()) =
            GridTable(header, rows).normalise()
    }
}
