package ae.aldelor.ui

import ae.aldelor.core.DataTable
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Minimal clipboard helper. */
object Clip {

    /** Replace the clipboard with plain [value]. */
    fun text(context: Context, value: String) {
        manager(context).setPrimaryClip(ClipData.newPlainText("AldeLor", value))
    }

    /**
     * Put a [DataTable] on the clipboard as HTML, with its tab-separated text as the plain fallback.
     */
    fun table(context: Context, table: DataTable) {
        // Apps that paste only plain text get the TSV. Apps that accept HTML get the table.
        manager(context).setPrimaryClip(ClipData.newHtmlText("AldeLor", table.tsv, table.html))
    }

    /** Put arbitrary [html] on the clipboard with a [plain] text twin. */
    fun html(context: Context, plain: String, html: String) {
        manager(context).setPrimaryClip(ClipData.newHtmlText("AldeLor", plain, html))
    }

    /** The clipboard's first item as text, or null if the clipboard is empty. */
    fun read(context: Context): String? {
        // `primaryClip` is null when nothing has been copied, or when this app is not allowed to
        // read the clipboard.
        val clip = manager(context).primaryClip ?: return null
        if (clip.itemCount == 0) return null
        // `coerceToText` also turns URI and intent items into text, so clips that hold no text
        // still yield a string.
        return clip.getItemAt(0).coerceToText(context).toString()
    }

    private fun manager(context: Context): ClipboardManager =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
}
