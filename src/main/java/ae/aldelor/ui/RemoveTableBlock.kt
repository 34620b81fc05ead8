/*
 * Removes the block at the captured index from the draft through removeBlock.
 */
package ae.aldelor.ui

internal class RemoveTableBlock(private val index: Int, private val draft: NoteDraft) : () -> Unit {
    override fun invoke() {
        removeBlock(draft, index)
    }
}
