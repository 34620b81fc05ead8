/*
 * Like ReplaceTextBlock, this builds a Text block with the same id and new content, but it passes
 * the block to restructure instead of replace.
 */
package ae.aldelor.ui

import ae.aldelor.core.NoteBlock

internal class RestructureTextBlock(
    private val index: Int,
    private val block: NoteBlock,
    private val draft: NoteDraft
) : (String) -> Unit {
    override fun invoke(it: String) {
        restructure(draft, index, NoteBlock.Text(block.id, it))
    }
}
