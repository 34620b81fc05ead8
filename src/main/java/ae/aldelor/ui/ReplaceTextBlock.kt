/*
 * Builds a Text block that has the edited string but keeps the original block's id, and passes it
 * to replace at the same index.
 */
package ae.aldelor.ui

import ae.aldelor.core.NoteBlock

internal class ReplaceTextBlock(
    private val index: Int,
    private val block: NoteBlock,
    private val draft: NoteDraft
) : (String) -> Unit {
    override fun invoke(it: String) {
        replace(draft, index, NoteBlock.Text(block.id, it))
    }
}
