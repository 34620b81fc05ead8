/*
 * Formats the currently selected date with CalendarKit.longDate, passes it to Clip.text, then
 * flashes "Copied".
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class CopyLongDateAction(
    private val context: Context,
    private val showFlash: (String) -> Unit,
    private val selected: MutableState<LocalDate>,
) : () -> Unit {
    override fun invoke() {
        // selected.value is read on each call, so the latest selection is used rather than the one
        // at construction.
        Clip.text(context, CalendarKit.longDate(selected.value))
        showFlash("Copied")
    }
}
