/*
 * Works like ReplaceWithTable, building a Table block that keeps the block's id, but sends it
 * through restructure rather than replace.
 */
package ae.aldelor.ui

import ae.aldelor.core.GridTable
import ae.aldelor.core.NoteBlock

internal class RestructureToTable(
    private val index: Int,
    private val block: NoteBlock,
    private val draft: NoteDraft
) : (GridTable) -> Unit {
    override fun invoke(it: GridTable) {
        restructure(draft, index, NoteBlock.Table(block.id, it))
    }
}
