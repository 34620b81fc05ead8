/*
 * Calls removeBlock with the captured index, the same way RemoveTableBlock does.
 */
package ae.aldelor.ui

internal class RemoveTextBlock(private val index: Int, private val draft: NoteDraft) : () -> Unit {
    override fun invoke() {
        removeBlock(draft, index)
    }
}
