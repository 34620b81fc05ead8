package ae.aldelor.ui

import ae.aldelor.core.HistoryEntry
import android.content.Context
import androidx.compose.runtime.MutableState

/** Copies this entry's detail to the clipboard and marks it as the copied entry. */
internal class CopyDetailAction(
    private val context: Context,
    private val entry: HistoryEntry,
    private val copiedIdState: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        Clip.text(context, entry.detail)
        // Only one id is kept, so copying another entry replaces the previous one.
        copiedIdState.value = entry.id
    }
}
