/*
 * Passes false to onShowTrash each time it is invoked.
 */
package ae.aldelor.ui

internal class HideTrashAction(private val onShowTrash: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        onShowTrash(false)
    }
}
