package ae.aldelor.ui

import ae.aldelor.core.GridTable
import ae.aldelor.core.Note
import ae.aldelor.core.NoteBlock
import ae.aldelor.core.Store
import ae.aldelor.core.TextTable

// The edits the note editor's actions make to a [NoteDraft].

/** [note] with [blocks] as its flow, stamped as edited now. An empty flow keeps one empty paragraph. */
internal fun withBlocks(note: Note, blocks: List<NoteBlock>): Note =
    note.copy(blocks = blocks.ifEmpty { listOf(NoteBlock.text("")) }, updatedAt = System.currentTimeMillis())

/** A new table of two empty rows and two columns. */
internal fun blankGrid(): GridTable = GridTable.of(rows = List(2) { List(2) { "" } })

internal fun removeBlock(draft: NoteDraft, index: Int) {
    val blocks = draft.note.blocks
    if (index !in blocks.indices) return
    draft.note = withBlocks(draft.note, blocks.filterIndexed { i, _ -> i != index })
}

internal fun replace(draft: NoteDraft, index: Int, block: NoteBlock) {
    val blocks = draft.note.blocks
    if (index !in blocks.indices) return
    draft.note = withBlocks(draft.note, blocks.toMutableList().also { it[index] = block })
}

/**
 * Like [replace], for a block that changes its kind: a table that ends up last gets an empty
 * paragraph beneath it, so there is somewhere to write after it.
 */
internal fun restructure(draft: NoteDraft, index: Int, block: NoteBlock) {
    replace(draft, index, block)
    val blocks = draft.note.blocks
    if (blocks.last() is NoteBlock.Table) draft.note = withBlocks(draft.note, blocks + NoteBlock.text(""))
}

/** The text block at [index] turned into the table its text holds; [showFlash] says what came of it. */
internal fun convert(draft: NoteDraft, showFlash: (String) -> Unit, index: Int) {
    val block = draft.note.blocks.getOrNull(index) as? NoteBlock.Text ?: return
    val found = TextTable.detect(block.value)
    if (found == null) {
        showFlash("No table found in this text")
        return
    }
    RestructureToTable(index, block, draft)(found.table)
    showFlash("Turned into a ${found.rowCount} × ${found.columnCount} table")
}

/** [blocks] placed after the block with [id] (see [NotePaste.intoParagraph]). */
internal fun insertBlocks(draft: NoteDraft, id: String, blocks: List<NoteBlock>) {
    draft.note = withBlocks(draft.note, NotePaste.intoParagraph(draft.note.blocks, id, blocks))
}

/** Saves the draft, then moves [note] to the trash and hands its id to [onTrashed]. */
internal fun moveToTrash(store: Store, draft: NoteDraft, note: Note, onTrashed: (List<Long>) -> Unit) {
    store.updateNote(draft.note)
    if (!store.moveNoteToTrash(note.id)) return
    // Marked as trashed, so leaving the editor does not save it again.
    draft.note = draft.note.copy(deletedAt = System.currentTimeMillis())
    onTrashed(listOf(note.id))
}

/** Takes [note] out of the trash. */
internal fun restore(store: Store, note: Note, draft: NoteDraft, onRestored: () -> Unit, showFlash: (String) -> Unit) {
    if (!store.restoreNote(note.id)) return
    draft.note = draft.note.copy(deletedAt = null)
    showFlash("Note restored")
    onRestored()
}
