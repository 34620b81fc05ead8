/*
 * Builds the same calendar table as CopyTableAction from the current scope and anchor, but passes
 * only its plainText to Clip.text, then flashes "Copied".
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarGrid
import ae.aldelor.core.CalendarScope
import ae.aldelor.core.DateOptions
import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class CopyTextAction(
    private val context: Context,
    private val options: DateOptions,
    private val today: LocalDate,
    private val markedKeys: Set<String>,
    private val showFlash: (String) -> Unit,
    private val scope: MutableState<CalendarScope>,
    private val anchor: MutableState<LocalDate>,
) : () -> Unit {
    override fun invoke() {
        // Scope and anchor are read when invoked, so a scope change made before the tap changes
        // which table is copied.
        Clip.text(
            context,
            CalendarGrid.table(scope.value, anchor.value, options, today, markedKeys).plainText,
        )
        showFlash("Copied")
    }
}
