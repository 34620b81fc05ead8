/*
 * Draws the header's back arrow, labelled for accessibility from the current scope's title; the
 * auto-mirrored icon flips in right-to-left layouts.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PreviousMonthIcon(private val scopeState: MutableState<CalendarScope>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The scope is read during composition, so the label follows scope changes: a title of
        // "Week" gives "Previous week".
        val label = scopeState.value.title.lowercase()
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Previous $label")
    }
}
