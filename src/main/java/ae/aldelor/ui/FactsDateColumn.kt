/*
 * Renders a date field above a week strip. Both read and write one shared MutableState<LocalDate>,
 * so a date picked in either control appears in the other on the next recomposition.
 */
package ae.aldelor.ui

import ae.aldelor.core.DateOptions
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.time.LocalDate

/** Date field and week strip inside the date card. */
internal class FactsDateColumn(
    private val today: LocalDate,
    private val tint: Color,
    private val options: DateOptions,
    private val dateState: MutableState<LocalDate>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Because dateState.value is read here during composition, writes from either onDate or
        // onSelect cause both children to redraw.
        FactsDateField(
            label = "Date",
            date = dateState.value,
            today = today,
            tint = tint,
            onDate = { dateState.value = it },
        )
        FactsWeekStrip(
            date = dateState.value,
            options = options,
            today = today,
            tint = tint,
            onSelect = { dateState.value = it },
        )
    }
}
