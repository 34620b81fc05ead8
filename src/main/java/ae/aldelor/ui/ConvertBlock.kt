/*
 * Captures a block index, the draft and the flash callback so that a no-argument callback can run
 * convert on them.
 */
package ae.aldelor.ui

internal class ConvertBlock(
    private val index: Int,
    private val draft: NoteDraft,
    private val showFlash: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        convert(draft, showFlash, index)
    }
}
