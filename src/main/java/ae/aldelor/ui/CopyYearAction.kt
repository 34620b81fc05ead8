/*
 * Builds a summary table for the whole year of the anchor date, passes it to Clip.table, and
 * flashes "Copied".
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarGrid
import ae.aldelor.core.DateOptions
import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class CopyYearAction(
    private val context: Context,
    private val options: DateOptions,
    private val showFlash: (String) -> Unit,
    private val anchor: MutableState<LocalDate>,
) : () -> Unit {
    override fun invoke() {
        // Only anchor.value.year is used, so every anchor day within one year yields the same
        // table; scope and marked days play no part.
        Clip.table(context, CalendarGrid.yearSummaryTable(anchor.value.year, options))
        showFlash("Copied")
    }
}
