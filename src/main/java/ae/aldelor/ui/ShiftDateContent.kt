/*
 * Shows the field for choosing the base date, passing in the current base and today's date and
 * writing each pick back into the shared base state.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import java.time.LocalDate

class ShiftDateContent(
    private val settings: AppSettings,
    private val tint: Color,
    private val base: MutableState<LocalDate>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
        // remember keeps one callback instance across recompositions.
        ShiftDateField(base.value, settings.today, tint, remember { ShiftDateFieldOnChange(base) })
    }
}
