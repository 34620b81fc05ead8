/*
 * Row content that renders the preset count m as text, so 15 shows "15 min".
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class PresetMinutesLabel(private val m: Int) : @Composable() ((RowScope) -> Unit) {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text("${m} min")
    }
}
