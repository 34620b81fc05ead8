/*
 * Receives an edited grid and replaces the block at index with a Table block that keeps the
 * original block's id.
 */
package ae.aldelor.ui

import ae.aldelor.core.GridTable
import ae.aldelor.core.NoteBlock

internal class ReplaceWithTable(
    private val index: Int,
    private val block: NoteBlock,
    private val draft: NoteDraft
) : (GridTable) -> Unit {
    override fun invoke(it: GridTable) {
        replace(draft, index, NoteBlock.Table(block.id, it))
    }
}
