package ae.aldelor.ui

import ae.aldelor.core.GridTable
import ae.aldelor.core.NoteBlock
import ae.aldelor.core.TextTable

/**
 * Turns what is on the clipboard into text or blocks for a note, laid out the
 * way the chosen [PasteKind] asks, and splices the result into a note.
 */
object NotePaste {
    /**
     * What is on the clipboard, in the shape the kind wants, or null when there
     * is nothing to give.
     */
    fun prepare(
        kind: PasteKind,
        clipboard: String,
    ): Pasted? {
        // Carriage-return pairs are collapsed before lone carriage returns. The other order would
        // turn each "\r\n" into two line breaks and leave an empty line between every pair of
        // lines.
        val raw =
            clipboard
                .replace("\r\n", "\n")
                .replace('\r', '\n')
        // A blank clipboard gives null for every kind.
        if (raw.isBlank()) return null
        return when (kind) {
            PasteKind.PASTE ->
                // A table when the text has the shape of one, otherwise the words
                // as they are.
                TextTable.detect(raw)?.table?.let(::table)
                    ?: Pasted.Words(raw, "Pasted")
            PasteKind.PLAIN -> Pasted.Words(raw, "Pasted as plain text")
            PasteKind.TABLE -> asTable(raw)
            PasteKind.BULLETED, PasteKind.NUMBERED, PasteKind.CHECKLIST ->
                asList(raw, kind)
            // Text made only of invisible characters, such as a lone zero-width space, is not
            // blank but cleans up to nothing, so it gives null.
            PasteKind.CLEAN -> cleanUp(raw).takeIf { it.isNotEmpty() }
                ?.let { Pasted.Words(it, "Pasted and cleaned up") }
        }
    }

    /**
     * The clipboard as a table: a detected table as it is, otherwise the table
     * segments found in the text with the text between them, and failing both,
     * one row per non-empty line in a single column.
     */
    private fun asTable(text: String): Pasted? {
        // A whole-text table wins over segments.
        TextTable.detect(text)?.let { return table(it.table) }
        val segments = TextTable.segments(text)
        val tables = segments.count { it.isTable }
        if (tables > 0) {
            val blocks =
                segments.map {
                    when (it) {
                        is TextTable.Segment.Text -> NoteBlock.text(it.text)
                        is TextTable.Segment.Table -> NoteBlock.table(it.table)
                    }
                }
            val message = if (tables == 1) "Pasted 1 table" else "Pasted $tables tables"
            return Pasted.Blocks(blocks, message)
        }

        val items = items(text)
        if (items.isEmpty()) return null
        // Each item becomes a row with a single cell.
        val rows = items.map(::listOf)
        val table = GridTable.of(rows = rows)
        return Pasted.Blocks(
            listOf(NoteBlock.table(table)),
            "Pasted a one-column table of ${items.size} row${if (items.size == 1) "" else "s"}",
        )
    }

    private fun table(
        table: GridTable,
    ): Pasted =
        Pasted.Blocks(
            listOf(NoteBlock.table(table)),
            "Pasted a ${table.rowCount} × ${table.columnCount} table",
        )

    /**
     * One line of text per paragraph, with whatever bullets, numbers and boxes
     * were already there pulled off.
     */
    private fun asList(
        text: String,
        kind: PasteKind,
    ): Pasted? {
        val items = items(text)
        if (items.isEmpty()) return null
        val lines =
            items.mapIndexed { i, item ->
                when (kind) {
                    // Numbers count only the kept items, so they run 1, 2, 3 even when empty lines
                    // sat between them.
                    PasteKind.NUMBERED -> "${i + 1}. $item"
                    PasteKind.CHECKLIST -> "$UNCHECKED $item"
                    else -> "$BULLET $item"
                }
            }
        val named =
            when (kind) {
                PasteKind.NUMBERED -> "a numbered list"
                PasteKind.CHECKLIST -> "a checklist"
                else -> "a bulleted list"
            }
        val count = if (items.size == 1) "1 item" else "${items.size} items"
        return Pasted.Words(lines.joinToString("\n"), "Pasted $count as $named")
    }

    private fun items(text: String): List<String> =
        text.split(LINE_BREAK).map(::stripMarker).filter { it.isNotEmpty() }

    /**
     * The bullet, number or box off the front of a line that already has one,
     * so a list made of `- first` and `- second` does not end up as a list of
     * `- - first` and `- - second`. Lines that were plain prose come back with
     * everything but the outer whitespace untouched.
     */
    fun stripMarker(line: String): String {
        var it = line.trim()
        // At most one box, bullet or number comes off, tried in that order. A markdown box is then
        // tried on what is left.
        val unmarked = dropBox(it) ?: dropBullet(it) ?: dropNumber(it)
        if (unmarked != null) it = unmarked.trimStart()
        val box = dropMarkdownBox(it)
        return (box ?: it).trim()
    }

    private fun dropBox(it: String): String? =
        it
            .takeIf {
                // A box must stand alone or be followed by whitespace. "☐" alone strips to "",
                // which [items] then drops.
                it.isNotEmpty() && it[0] in BOXES && (it.length == 1 || it[1].isWhitespace())
            }?.drop(1)

    private fun dropBullet(it: String): String? =
        it
            .takeIf {
                // A following space is required, so "-5" and "*bold*" stay as they are.
                it.length > 1 && it[0] in BULLETS && it[1].isWhitespace()
            }?.drop(1)

    private fun dropNumber(it: String): String? {
        val digits = it.takeWhile(::isFigure).length
        // "12. milk" loses "12.", while "2024" and "3.5 kg" are kept whole. The figures may be
        // ASCII or Arabic-Indic.
        if (digits == 0 || digits >= it.length || it[digits] !in NUMBER_ENDS) return null
        val end = digits + 1
        // "1." alone strips to "", which [items] then drops.
        if (end < it.length && !it[end].isWhitespace()) return null
        return it.drop(end)
    }

    private fun dropMarkdownBox(it: String): String? {
        // Only "[ ]", "[x]" and "[X]" count, and only when followed by whitespace or the end of
        // the line.
        if (it.length < 3 || it[0] != '[' || it[2] != ']' || it[1] !in " xX") return null
        if (it.length > 3 && !it[3].isWhitespace()) return null
        return it.drop(3)
    }

    /**
     * The invisible characters a clipboard picks up on the way, the non-breaking
     * spaces a web page leaves behind, and the lines that are empty only because
     * they carried a space or two. What is kept is the paragraphs, and the empty
     * line that marks them.
     */
    fun cleanUp(text: String): String {
        val sb = StringBuilder(text.length)
        for (c in text) {
            // Non-breaking spaces become plain spaces rather than being dropped, so words stay
            // apart.
            if (c in NO_BREAK_SPACES) {
                sb.append(' ')
            } else if (!c.isInvisible()) {
                sb.append(c)
            }
        }
        val lines = ArrayList<String>()
        for (line in sb.toString().split(LINE_BREAK)) {
            // Only trailing space is trimmed. Leading indentation is kept.
            val trimmed = line.trimEnd { it == ' ' || it == '\t' || Character.isSpaceChar(it) }
            // Leading empty lines are skipped and runs of empty lines collapse to one, so
            // "a\n\n\n\nb" becomes "a\n\nb".
            if (trimmed.isEmpty() && (lines.isEmpty() || lines.last().isEmpty())) continue
            lines.add(trimmed)
        }
        // Trailing empty lines are dropped as well.
        while (lines.isNotEmpty() && lines.last().isEmpty()) lines.removeAt(lines.lastIndex)
        return lines.joinToString("\n")
    }

    /**
     * [inserted] placed right after the block with [id], or in its place before
     * it when that block is an empty paragraph; at the end when no block has
     * that id.
     */
    fun intoParagraph(
        blocks: List<NoteBlock>,
        id: String,
        inserted: List<NoteBlock>,
    ): List<NoteBlock> {
        val at = blocks.indexOfFirst { it.id == id }
        if (at < 0) return blocks + inserted
        val here = blocks[at]
        // An empty paragraph is kept and ends up beneath the inserted blocks. Any other block,
        // including a non-text one, has the paste placed after it.
        val spliceAfter = here !is NoteBlock.Text || here.value.isNotEmpty()
        val cut = if (spliceAfter) at + 1 else at
        return blocks.subList(0, cut) + inserted + blocks.subList(cut, blocks.size)
    }

    /**
     * A paste at the end of a note. Words are set at the end of the note's last
     * paragraph; blocks go after it, with an empty last paragraph moved beneath
     * them.
     */
    fun atEnd(
        blocks: List<NoteBlock>,
        pasted: Pasted,
    ): List<NoteBlock> {
        // When the last block is not text, Words become a new paragraph.
        val last = blocks.lastOrNull() as? NoteBlock.Text
        return when (pasted) {
            is Pasted.Words ->
                when {
                    last == null ->
                        blocks + NoteBlock.text(pasted.text)
                    // An empty last paragraph takes the text and keeps its id.
                    last.value.isEmpty() ->
                        blocks.dropLast(1) +
                            NoteBlock.Text(last.id, pasted.text)
                    else -> {
                        // One line break separates old and new text, never two.
                        val joined =
                            if (last.value.endsWith("\n")) pasted.text else "\n" + pasted.text
                        blocks.dropLast(1) + NoteBlock.Text(last.id, last.value + joined)
                    }
                }
            is Pasted.Blocks ->
                if (last != null && last.value.isEmpty()) {
                    // The empty last paragraph stays, after the pasted blocks.
                    blocks.dropLast(1) + pasted.blocks + last
                } else {
                    blocks + pasted.blocks
                }
        }
    }

    private fun Char.isInvisible(): Boolean =
        this in '\u200B'..'\u200D' || this == '\uFEFF' ||
            this in '\u202A'..'\u202E' || this in '\u2066'..'\u2069'

    private fun isFigure(c: Char): Boolean =
        c in '0'..'9' || c in '\u0660'..'\u0669' || c in '\u06F0'..'\u06F9'

    private val NO_BREAK_SPACES = "\u00A0\u202F\u2007"

    private val LINE_BREAK = Regex("[\\n\\u000B\\u000C\\u0085\\u2028\\u2029]")

    private val BULLETS = "•·*▪◦‣-–—"

    private val NUMBER_ENDS = ".)-،"

    private val BOXES = "☐☑☒"

    /** The box a pasted checklist item opens with, as the checklist prints it. */
    private const val UNCHECKED = '☐'

    /** A bullet, as the bulleted list prints one. */
    private const val BULLET = '•'
}
