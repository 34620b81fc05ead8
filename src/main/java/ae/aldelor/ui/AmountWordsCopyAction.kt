/*
 * When invoked, copies the text captured at construction to the clipboard through Clip.text.
 */
package ae.aldelor.ui

import android.content.Context

internal class AmountWordsCopyAction(
    private val context: Context,
    private val text: String
) : () -> Unit {
    override fun invoke() {
        Clip.text(context, text)
    }
}
