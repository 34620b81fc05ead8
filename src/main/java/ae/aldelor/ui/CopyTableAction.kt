/*
 * Builds the calendar table for the current scope and anchor date, passes it to Clip.table, then
 * flashes a message that mentions how many days are marked.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarGrid
import ae.aldelor.core.CalendarScope
import ae.aldelor.core.DateOptions
import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class CopyTableAction(
    private val context: Context,
    private val options: DateOptions,
    private val today: LocalDate,
    private val markedKeys: Set<String>,
    private val showFlash: (String) -> Unit,
    private val scope: MutableState<CalendarScope>,
    private val anchor: MutableState<LocalDate>,
    private val marked: MutableState<Set<LocalDate>>,
) : () -> Unit {
    override fun invoke() {
        Clip.table(context, CalendarGrid.table(scope.value, anchor.value, options, today, markedKeys))
        // The count comes from the marked state rather than markedKeys: 3 marked days give "Copied
        // with 3 days picked out", while 0 or 1 give plain "Copied".
        showFlash(
            if (marked.value.size > 1) "Copied with ${marked.value.size} days picked out" else "Copied"
        )
    }
}
