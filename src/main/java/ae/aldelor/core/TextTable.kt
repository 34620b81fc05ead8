package ae.aldelor.core

/**
 * Detects tables written as plain text.
 *
 * Separators are inferred conservatively, so that ordinary prose containing a
 * comma or a hyphen is left alone.
 */
object TextTable {

    /** The separator a table was found with, in the order they are tried. */
    enum class Delimiter {
        /**
         * Order matters: detect returns the first entry that yields a grid, so moving an entry
         * changes which separator wins.
         */
        TAB, PIPE, SEMICOLON, COMMA, DASH, SPACES,
    }

    /** A table found within a block of prose. */
    data class Detection(
        val table: GridTable,
        val delimiter: Delimiter,
        val usedHeader: Boolean,
    ) {
        val columnCount: Int get() = table.columnCount
        val rowCount: Int get() = table.rowCount
    }

    /** The smallest table that is detected. */
    const val MINIMUM_ROWS = 2
    const val MINIMUM_COLUMNS = 2

    /** Removes a leading bullet or number marker from [line]. */
    fun stripListMarker(line: String): String {
        val s = line.trimSpaces()
        val first = s.firstOrNull()
        // A bullet counts only when a space follows it, so "-5" keeps its sign.
        if (first != null && first in "\u2022\u00b7*\u25aa-\u2013\u2014" && s.getOrNull(1) == ' ') {
            return s.drop(1).trimSpaces()
        }
        var index = 0
        while (index < s.length && s[index].asDigit() != null) index++
        // Like the bullet, a number marker needs a space after it, so "1.5" or "9:30" stays whole.
        return if (index != 0 && index < s.length && s[index] in ".)-\u060c:" && s.getOrNull(index + 1) == ' ') {
            s.drop(index + 1).trimSpaces()
        } else {
            s
        }
    }

    /**
     * Reads the non-blank lines of [raw] as one table, or returns `null` when
     * they don't form one. The first delimiter that yields a well-formed grid
     * wins, which puts the unambiguous separators (tab, pipe) ahead of the
     * ambiguous ones.
     */
    fun detect(raw: String): Detection? {
        val lines = raw.unifyNewlines()
            .split("\n")
            .filter { it.trimSpaces().isNotEmpty() }
        if (lines.size < MINIMUM_ROWS) return null

        for (delimiter in Delimiter.entries) {
            val rows = split(lines, delimiter) ?: continue
            if (rows.size < MINIMUM_ROWS) continue

            val widths = rows.map { it.size }.toSet()
            if (widths.size != 1 || widths.first() < MINIMUM_COLUMNS) continue

            // A space gap only counts when the columns line up, so that
            // ordinary sentences are not read as tables.
            val trimmed = trimmingEmptyEdgeColumns(rows)
            // Removing the blank edge columns must still leave two columns.
            if (trimmed.firstOrNull()?.size ?: 0 < MINIMUM_COLUMNS) continue
            if (delimiter == Delimiter.SPACES && !looksAligned(lines)) continue

            val header = if (firstRowLooksLikeHeader(trimmed)) trimmed.first() else emptyList()
            val body = if (header.isNotEmpty()) trimmed.drop(1) else trimmed
            if (body.isEmpty() && header.isEmpty()) continue

            return Detection(
                table = GridTable(header = header, rows = body).normalise(),
                delimiter = delimiter,
                usedHeader = header.isNotEmpty(),
            )
        }
        return null
    }

    /** Whether [raw] looks like a table at all. */
    fun looksLikeTable(raw: String): Boolean = detect(raw) != null

    /**
     * One piece of a paste that contains tables, separated from its prose.
     */
    sealed class Segment {
        data class Text(val text: String) : Segment()
        data class Table(val table: GridTable) : Segment()

        val isTable: Boolean get() = this is Table
    }

    /**
     * Splits [raw] into alternating prose and tables, so that every table on a
     * page is recognised and none of the text around them is lost.
     */
    fun segments(raw: String): List<Segment> {
        val lines = raw.unifyNewlines().split("\n")
        val out = mutableListOf<Segment>()
        val text = mutableListOf<String>()

        fun flushText() {
            // Blank prose between tables yields no Text segment.
            val joined = text.joinToString("\n").trimNewlines()
            if (joined.isNotEmpty()) out.add(Segment.Text(joined))
            text.clear()
        }

        var index = 0
        while (index < lines.size) {
            val run = longestRun(lines, index)
            if (run != null) {
                flushText()
                out.add(Segment.Table(run.table))
                // end is exclusive, so scanning resumes on the first line after the table.
                index = run.end
            } else {
                text.add(lines[index])
                index++
            }
        }
        flushText()
        return out
    }

    /** The number of tables found by [segments]. */
    fun tableCount(raw: String): Int = segments(raw).count { it.isTable }

    /**
     * The longest stretch of lines, starting at [start], that together look
     * like a table. Tried from the delimiters most likely to be deliberate.
     */
    private data class Run(val table: GridTable, val end: Int)

    private fun longestRun(lines: List<String>, start: Int): Run? {
        /**
         * Blank lines never start a table, and below they end one.
         */
        if (start >= lines.size || lines[start].trimSpaces().isEmpty()) return null

        var best: Run? = null
        for (delimiter in Delimiter.entries) {
            val width = columnCount(lines[start], delimiter) ?: continue
            if (width < MINIMUM_COLUMNS) continue

            var end = start + 1
            while (end < lines.size) {
                val line = lines[end]
                if (line.trimSpaces().isEmpty()) break
                // A Markdown rule line under a pipe header continues the stretch.
                if (delimiter == Delimiter.PIPE && isMarkdownRule(line)) { end++; continue }
                // A line without the delimiter, or with a different width, ends the stretch.
                val w = columnCount(line, delimiter) ?: break
                if (w != width) break
                end++
            }
            if (end - start < MINIMUM_ROWS) continue

            val detection = detect(lines.subList(start, end).joinToString("\n")) ?: continue
            // The strict > keeps the earlier delimiter on a tie. The table comes from detect,
            // which tries every delimiter again, so it may be split by a different delimiter than
            // the one that bounded the stretch.
            if (best == null || end > best.end) best = Run(detection.table, end)
        }
        return best
    }

    /** How many columns one line holds under [delimiter], or `null`. */
    private fun columnCount(line: String, delimiter: Delimiter): Int? {
        val rows = split(listOf(line), delimiter) ?: return null
        val first = rows.firstOrNull() ?: return null
        // An empty cell at either end of this one line is dropped, so "a\tb\t" counts as 2
        // columns.
        val trimmed = trimmingEmptyEdgeColumns(listOf(first)).firstOrNull() ?: first
        return trimmed.size
    }

    /**
     * Splits each line on [delimiter], or returns `null` when any line lacks it.
     */
    private fun split(rawLines: List<String>, delimiter: Delimiter): List<List<String>>? {
        // A leading bullet or number is a list marker, not a column.
        val lines = rawLines.map { stripListMarker(it) }
        return when (delimiter) {
            Delimiter.TAB -> {
                if (lines.any { !it.contains('\t') }) null
                else lines.map { it.split("\t").map { c -> trimField(c) } }
            }
            Delimiter.PIPE -> {
                if (lines.any { !it.contains('|') }) null
                else lines
                    .filterNot { isMarkdownRule(it) }
                    .map { line ->
                        var part = line.trimSpaces()
                        // Outer pipes would otherwise add an empty edge cell: "| a | b |" gives
                        // ["a", "b"].
                        if (part.startsWith("|")) part = part.drop(1)
                        if (part.endsWith("|")) part = part.dropLast(1)
                        part.split("|").map { c -> trimField(c) }
                    }
            }
            Delimiter.SEMICOLON -> {
                if (lines.any { !it.contains(';') }) null
                else lines.map { parseSeparated(it, ';') }
            }
            Delimiter.COMMA -> {
                if (lines.any { !it.contains(',') }) null
                else lines.map { parseSeparated(it, ',') }
            }
            Delimiter.DASH -> {
                // Only an isolated hyphen counts; hyphenated words do not.
                if (lines.any { spacedDashCount(it) != 1 }) null
                else lines.map { line ->
                    line.split(SPACED_DASH).map { c -> c.trimSpaces() }
                        .filter { it.isNotEmpty() }
                }
            }
            Delimiter.SPACES -> {
                if (lines.any { !it.contains("  ") }) null
                else lines.map { line ->
                    // Collapse runs of two or more spaces into a column
                    // boundary, while single spaces stay inside the cell.
                    val cells = mutableListOf<String>()
                    val current = mutableListOf<String>()
                    line.trimSpaces().split(SPACE_CHARACTER).forEach { token ->
                        if (token.isEmpty()) {
                            // An empty token means two separators in a row, which closes the cell.
                            // Single separators join words within one cell.
                            if (current.isNotEmpty()) {
                                cells.add(current.joinToString(" "))
                                current.clear()
                            }
                        } else {
                            current.add(token)
                        }
                    }
                    if (current.isNotEmpty()) cells.add(current.joinToString(" "))
                    cells.filter { it.isNotEmpty() }
                }
            }
        }
    }

    /**
     * Splits one line on [separator], honouring double quotes so that a field
     * may contain the separator and a quote is escaped by doubling it, as in
     * ordinary CSV.
     */
    fun parseSeparated(line: String, separator: Char): List<String> {
        val cells = mutableListOf<String>()
        val current = StringBuilder()
        var inQuotes = false
        var index = 0
        while (index < line.length) {
            val c = line[index]
            when {
                c == '"' -> {
                    // A doubled quote inside quotes is a literal quote. Any other quote toggles
                    // quoting and is not copied, so "a,b",c gives ["a,b", "c"].
                    if (inQuotes && index + 1 < line.length && line[index + 1] == '"') {
                        current.append('"')
                        index++
                    } else {
                        inQuotes = !inQuotes
                    }
                }
                c == separator && !inQuotes -> {
                    cells.add(trimField(current.toString()))
                    current.setLength(0)
                }
                else -> current.append(c)
            }
            index++
        }
        // The last field is always added: "a,b," gives ["a", "b", ""], and a line with no
        // separator gives one cell.
        cells.add(trimField(current.toString()))
        return cells
    }

    /** A dash with a space on both sides, the only dash [spacedDashCount] counts. */
    private val SPACED_DASH = Regex(" [-\u2013\u2014] ")

    /** The number of dashes in a line with a space on both sides. */
    fun spacedDashCount(line: String): Int {
        var count = 0
        // The range leaves out the first and last character, which keeps index + 1 in bounds, so a
        // dash there never counts; lines shorter than three characters give 0.
        for (index in 1 until line.length - 1) {
            if (line[index] in "-\u2013\u2014" && line[index - 1] == ' ' && line[index + 1] == ' ') {
                count++
            }
        }
        return count
    }

    /** Removes columns that are blank in every row, at either edge only. */
    fun trimmingEmptyEdgeColumns(rows: List<List<String>>): List<List<String>> {
        val width = rows.firstOrNull()?.size ?: 0
        if (width == 0) return rows
        var left = 0
        var right = width - 1
        fun empty(column: Int): Boolean =
            rows.all { column !in it.indices || it[column].trimSpaces().isEmpty() }
        // left < right keeps at least one column, and blank columns in the interior are kept.
        while (left < right && empty(left)) left++
        while (right > left && empty(right)) right--
        if (left == 0 && right == width - 1) return rows
        return rows.map { row ->
            if (left >= row.size) emptyList()
            else row.subList(left, right.coerceAtMost(row.size - 1) + 1).toList()
        }
    }

    /**
     * Whether the first row should be read as column names rather than data.
     *
     * Every cell of the first row must be filled and not numeric, and some
     * later row must contain a number.
     */
    fun firstRowLooksLikeHeader(rows: List<List<String>>): Boolean {
        if (rows.size < 2) return false
        // An empty cell or a value Num.parse accepts rules out a header.
        if (rows.first().any { it.isEmpty() || Num.parse(it) != null }) return false
        return rows.drop(1).any { row -> row.any { Num.parse(it) != null } }
    }

    /** Space-gap tables must share gap columns or prose is read as a table. */
    private fun looksAligned(lines: List<String>): Boolean {
        val gapColumns = lines.map { line ->
            val columns = mutableSetOf<Int>()
            var index = 0
            while (index < line.length - 1) {
                if (line[index] == ' ' && line[index + 1] == ' ') {
                    // The whole gap is skipped, so each gap records only where the next column
                    // starts.
                    while (index < line.length && line[index] == ' ') index++
                    columns.add(index)
                } else {
                    index++
                }
            }
            columns
        }
        val common: Set<Int> = gapColumns.firstOrNull() ?: return false
        // Every line must have a column starting at the same index after a gap. Positions are taken
        // from the unstripped lines, e.g. "Tea     5" and "Coffee  7" share index 8.
        return gapColumns.drop(1).fold(common) { acc, set -> acc intersect set }.isNotEmpty()
    }

    /** Rebuilds [from] as plain text with a chosen delimiter. */
    fun text(from: GridTable, delimiter: Delimiter = Delimiter.TAB): String {
        if (delimiter == Delimiter.PIPE) return from.markdown
        val separator = when (delimiter) {
            Delimiter.TAB -> "\t"
            // The padded separators are trimmed off again when the text is read back.
            Delimiter.SEMICOLON -> "; "
            Delimiter.COMMA -> ", "
            Delimiter.DASH -> " \u2013 "
            Delimiter.SPACES -> "  "
            // Required for the when to cover every entry. PIPE has already returned above.
            Delimiter.PIPE -> ""
        }
        val rows = if (from.hasHeader) listOf(from.header) + from.rows else from.rows
        return rows.joinToString("\n") { it.joinToString(separator) }
    }

    private fun trimField(raw: String): String {
        val cell = raw.trimSpaces()
        // Only one pair of surrounding quotes is removed, and a lone quote is kept.
        return if (cell.length >= 2 && cell.startsWith("\"") && cell.endsWith("\"")) {
            cell.substring(1, cell.length - 1)
        } else {
            cell
        }
    }

    private fun isMarkdownRule(line: String): Boolean {
        val stripped = line.filterNot { it == ' ' || it == '|' }
        // Only dashes, colons and equals signs remain, as in "|:---|---:|". A line of bare pipes
        // is not a rule.
        return stripped.isNotEmpty() && stripped.all { it == '-' || it == ':' || it == '=' }
    }
}

internal val SPACE_CHARACTER = Regex("[\\t\\u000B\\u000C\\p{Zs}]")

// Whitespace or a space separator, but never a line break.
private fun Char.isSpaceLike(): Boolean =
    this != '\n' && this != '\r' && (isWhitespace() || Character.getType(this) == Character.SPACE_SEPARATOR.toInt())

/**
 * Character.SPACE_SEPARATOR adds no-break spaces that isWhitespace skips. Line breaks at either
 * end are kept.
 */
internal fun String.trimSpaces(): String {
    var first = 0
    var last = length
    while (first < last && this[first].isSpaceLike()) first++
    while (last > first && this[last - 1].isSpaceLike()) last--
    return substring(first, last)
}

/**
 * Strips only line-break characters, so spaces at the ends survive.
 */
internal fun String.trimNewlines(): String = trim {
    it == '\n' || it == '\r' || it == '\u000B' || it == '\u000C' ||
        it == '\u0085' || it == '\u2028' || it == '\u2029'
}

/** Numeric value 0–9 of a digit character; null for letters and anything else. */
internal fun Char.asDigit(): Int? =
    Character.getNumericValue(this).takeIf { it in 0..9 && !isLetter() }

/**
 * "\r\n" must go first, or it would become two newlines.
 */
internal fun String.unifyNewlines(): String = replace("\r\n", "\n").replace("\r", "\n")
