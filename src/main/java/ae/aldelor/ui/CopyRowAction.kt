/*
 * Passes one row's value to Clip.text, then stores that row's label in copied to mark which row
 * was copied.
 */
package ae.aldelor.ui

import ae.aldelor.core.ResultRow
import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyRowAction(
    private val context: Context,
    private val row: ResultRow,
    private val copied: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        Clip.text(context, row.value.T())
        copied.value = row.label
    }
}
