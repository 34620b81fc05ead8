package ae.aldelor.core

import java.util.UUID

/**
 * A contiguous piece of a note: either a run of plain text or an embedded
 * table.
 */
sealed class NoteBlock {
    /**
     * Data-class equality includes the id, so two blocks with the same content are unequal unless
     * their ids match.
     */
    abstract val id: String

    /** A block of plain text. */
    data class Text(override val id: String, val value: String) : NoteBlock()

    /** A block holding a table grid. */
    data class Table(override val id: String, val grid: GridTable) : NoteBlock()

    val isTable: Boolean get() = this is Table
    /** The text payload, empty for a table block. */
    val textValue: String get() = (this as? Text)?.value.orEmpty()
    /** The grid payload, null for a text block. */
    val tableValue: GridTable? get() = (this as? Table)?.grid

    /** Text this block contributes to the flat document. */
    val plainText: String get() = when (this) {
        is Text -> value
        is Table -> grid.tsv
    }

    /** Whether the block stores no content: blank text, or an empty grid. */
    val isEmpty: Boolean get() = when (this) {
        is Text -> value.isBlank()
        is Table -> grid.isEmpty
    }

    /**
     * Each factory call mints a new random id, so calling text("a") twice gives two distinct
     * blocks.
     */
    companion object {
        /** Mint a fresh block id: an uppercase random UUID. */
        private fun mintId(): String = UUID.randomUUID().toString().uppercase()

        /** A new text block with a minted [id], containing [value]. */
        fun text(value: String): NoteBlock = Text(mintId(), value)

        /** A new table block with a minted [id], wrapping [grid]. */
        fun table(grid: GridTable): NoteBlock = Table(mintId(), grid)
    }
}
