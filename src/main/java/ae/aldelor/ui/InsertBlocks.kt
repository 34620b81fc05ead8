/*
 * Receives a list of blocks and has insertBlocks put them into the draft, locating them by the
 * captured block's id rather than by an index.
 */
package ae.aldelor.ui

import ae.aldelor.core.NoteBlock

internal class InsertBlocks(
    private val block: NoteBlock,
    private val draft: NoteDraft
) : (List<NoteBlock>) -> Unit {
    override fun invoke(it: List<NoteBlock>) {
        insertBlocks(draft, block.id, it)
    }
}
