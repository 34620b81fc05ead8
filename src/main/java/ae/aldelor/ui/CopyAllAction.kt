/*
 * Joins every row, formatted by ResultRowText, with newlines, passes the text to Clip.text, then
 * shows the flash message "Copied all".
 */
package ae.aldelor.ui

import ae.aldelor.core.ResultRow
import android.content.Context

internal class CopyAllAction(
    private val context: Context,
    private val rows: List<ResultRow>,
    private val showFlash: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        Clip.text(context, rows.joinToString("\n", transform = ResultRowText))
        showFlash("Copied all")
    }
}
