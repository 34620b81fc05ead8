package ae.aldelor.core

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A note: an ordered mixture of [NoteBlock.Text] and [NoteBlock.Table] blocks, so a table sits
 * anywhere in the flow of the text around it. The title is derived from the earliest meaningful
 * content and the preview from the first body line after it, so the title is not also repeated
 * as the preview.
 */
data class Note(
    val id: Long = 0,
    val blocks: List<NoteBlock> = listOf(NoteBlock.text("")),
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val pinned: Boolean = false,
    val deletedAt: Long? = null,
) {
    /** The blocks, never empty. An empty flow still edits as a single empty paragraph. */
    private val content: List<NoteBlock> =
        blocks.ifEmpty { listOf(NoteBlock.text("")) }

    val title: String
        get() {
            for (block in content) {
                when (block) {
                    is NoteBlock.Text ->
                        block.value.nonEmptyLines().firstOrNull()?.let { return it }
                    is NoteBlock.Table -> {
                        // Header cells are tried first, then only the first data row; a table with
                        // no text there yields nothing and the search moves on.
                        block.grid.header.firstOrNull { it.isNotEmpty() }?.let { return it }
                        block.grid.rows.firstOrNull()?.firstOrNull { it.isNotEmpty() }?.let { return it }
                    }
                }
            }
            // Reached only when every block is blank.
            return "New Note"
        }

    val preview: String
        get() {
            var titleSkipped = false
            for (block in content) {
                when (block) {
                    is NoteBlock.Text -> for (line in block.value.nonEmptyLines()) {
                        // The first non-empty text line is the title, so it is passed over. For
                        // "Title\n\nBody" the preview is "Body".
                        if (!titleSkipped) {
                            titleSkipped = true
                        } else {
                            return line
                        }
                    }
                    is NoteBlock.Table -> {
                        // A table ends the search even if no text line was skipped. For 1 row and
                        // 3 columns this gives "Table · 1 row × 3 columns".
                        val rows = block.grid.rowCount
                        val columns = block.grid.columnCount
                        return "Table · $rows row${if (rows == 1) "" else "s"} × $columns column${if (columns == 1) "" else "s"}"
                    }
                }
            }
            return "No additional text"
        }

    /** The number of tables in the flow. */
    val tableCount: Int
        get() = content.count { it.isTable }

    /**
     * Blocks are joined with a space so the last word of one block does not merge with the first
     * word of the next.
     */
    val wordCount: Int
        get() = content.joinToString(" ") { it.plainText }.countWords()

    /**
     * Lower-cased so callers can match it against a lower-cased query.
     */
    val searchText: String
        get() = (title + "\n" + content.joinToString("\n") { it.plainText }).lowercase()

    /** The whole note as one plain document: each table's flattening, blank-line separated. */
    val plainText: String
        get() = content.joinToString("\n\n") { block ->
            when (block) {
                is NoteBlock.Text -> block.value
                is NoteBlock.Table -> block.grid.dataTable().plainText
            }
        }

    /** The whole note as one Markdown document: each table renders where it sits. */
    val markdown: String
        get() = content.joinToString("\n\n") { block ->
            when (block) {
                is NoteBlock.Text -> block.value
                is NoteBlock.Table -> block.grid.markdown
            }
        }

    /** A self-contained HTML document with every block in order. */
    val html: String
        get() {
            val builder = StringBuilder()
            // Declares UTF-8 so non-ASCII text renders correctly when the fragment is opened on
            // its own.
            builder.append("<meta charset=\"utf-8\">")
            builder.append(
                "<div style=\"font-family:-apple-system,'Helvetica Neue',Arial,sans-serif;font-size:12pt;color:#1a1a1a;\">",
            )
            for (block in content) {
                when (block) {
                    is NoteBlock.Text -> {
                        for (line in block.value.split("\n")) {
                            builder.append("<p style=\"margin:0 0 8px 0;\">")
                            // An empty paragraph would collapse, so a break keeps blank lines
                            // visible; other lines are escaped before insertion.
                            builder.append(if (line.isEmpty()) "<br>" else DataTable.escape(line))
                            builder.append("</p>")
                        }
                    }
                    is NoteBlock.Table -> {
                        builder.append(block.grid.dataTable().html)
                        // An empty paragraph after each table keeps the next text from sitting
                        // flush against it.
                        builder.append("<p style=\"margin:0 0 8px 0;\"><br></p>")
                    }
                }
            }
            builder.append("</div>")
            return builder.toString()
        }

    /** Encodes the blocks as one JSON string. */
    fun encodeBlocks(): String {
        val array = JSONArray()
        for (block in content) {
            // The id and the payload share one object: put() adds to `entry` and returns it, and
            // that object is then wrapped under `text` or `table`.
            val entry = JSONObject().put(ID_KEY, block.id)
            when (block) {
                is NoteBlock.Text ->
                    array.put(JSONObject().put(TEXT_KEY, entry.put(VALUE_KEY, block.value)))
                is NoteBlock.Table ->
                    array.put(
                        JSONObject().put(
                            TABLE_KEY,
                            entry.put(
                                VALUE_KEY,
                                JSONObject()
                                    .put("header", JSONArray(block.grid.header))
                                    .put("rows", JSONArray(block.grid.rows.map { JSONArray(it) })),
                            ),
                        ),
                    )
            }
        }
        return array.toString()
    }

    companion object {
        /**
         * Decodes [json] into the ordered blocks. Each array element wraps its payload under
         * `text` or `table` with a UUID `id`. Content that is not such an array, and an empty
         * array, becomes a single paragraph holding [json], so a failed decode never loses the text.
         */
        fun decodeBlocks(json: String): List<NoteBlock> {
            val fallback = listOf(if (json.isEmpty()) NoteBlock.text("") else NoteBlock.text(json))
            return try {
                val array = JSONArray(json)
                if (array.length() == 0) {
                    fallback
                } else {
                    (0 until array.length()).map { position -> decodeBlock(array.getJSONObject(position)) }
                }
            } catch (error: JSONException) {
                // Any malformed element, such as a missing key, a bad id or a non-string cell,
                // lands here too, so one bad block turns the whole note into a single paragraph of
                // the raw JSON rather than dropping that block.
                fallback
            }
        }

        private fun decodeBlock(wrapper: JSONObject): NoteBlock {
            val isText = wrapper.has(TEXT_KEY)
            // Exactly one of `text` or `table` must be present; a wrapper with both or with
            // neither is rejected.
            if (isText == wrapper.has(TABLE_KEY)) {
                throw JSONException("not a note block")
            }
            val payload = wrapper.getJSONObject(if (isText) TEXT_KEY else TABLE_KEY)
            val id = payload.string(ID_KEY)
            // matches() tests the whole string, so an id with extra characters fails, while
            // upper-case hex passes.
            if (!UUID_FORM.matches(id)) {
                throw JSONException("not a block id")
            }
            return if (isText) {
                NoteBlock.Text(id, paragraph(payload))
            } else {
                NoteBlock.Table(id, grid(payload.getJSONObject(VALUE_KEY)))
            }
        }

        /** A paragraph is either a bare string or an object carrying its text under `plain`. */
        private fun paragraph(payload: JSONObject): String = when (val value = payload.opt(VALUE_KEY)) {
            is String -> value
            is JSONObject -> value.string("plain")
            else -> throw JSONException("not a paragraph")
        }

        private fun grid(payload: JSONObject): GridTable = GridTable(
            header = payload.getJSONArray("header").strings(),
            rows = payload.getJSONArray("rows").let { array ->
                (0 until array.length()).map { position -> array.getJSONArray(position).strings() }
            },
        )

        /**
         * A value stored as JSON null is not a String, so it fails the same way as a missing key.
         */
        private fun JSONObject.string(key: String): String =
            opt(key) as? String ?: throw JSONException("expected a string for $key")

        /**
         * Numbers, booleans and JSON null are rejected rather than turned into text, so a cell is
         * always a real string.
         */
        private fun JSONArray.strings(): List<String> =
            (0 until length()).map { position ->
                opt(position) as? String ?: throw JSONException("expected a string")
            }

        private const val ID_KEY = "id"
        private const val TEXT_KEY = "text"
        private const val TABLE_KEY = "table"
        private const val VALUE_KEY = "_0"

        /** The textual form of a UUID, which every block id must match. */
        private val UUID_FORM =
            Regex("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}")
    }
}

/**
 * Line-break separators a note can carry: LF and CR, vertical tab (U+000B),
 * form feed (U+000C), NEL (U+0085), LS (U+2028) and PS (U+2029).
 */
private val LINE_BREAK =
    Regex("[\\n\\u000B\\u000C\\r\\u0085\\u2028\\u2029]")

/** The trimmed, non-empty lines of note text. */
internal fun String.nonEmptyLines(): List<String> =
    split(LINE_BREAK).map(String::trim).filter(String::isNotEmpty)

/** Number of whitespace-delimited words, counted in a single pass. */
internal fun String.countWords(): Int {
    var words = 0
    var inWord = false
    for (c in this) {
        val whitespace = c.isWhitespace()
        // A word is counted at each non-whitespace character that starts a run, so "  a  bc "
        // gives 2 and a blank string gives 0.
        if (!whitespace && !inWord) words++
        inWord = !whitespace
    }
    return words
}
