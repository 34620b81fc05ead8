/*
 * Composable that draws a tinted check icon only when its id equals the zone id it was given, and
 * draws nothing otherwise.
 */
package ae.aldelor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Check mark shown on the selected zone. */
internal class ZoneCheckIcon(private val id: String, private val zoneId: String, private val tint: Color) {
    @Composable
    operator fun invoke() {
        // Plain string equality, so an id that differs in any character leaves the row without a
        // mark.
        if (id == zoneId) {
            Icon(Icons.Default.Check, contentDescription = null, tint = tint)
        }
    }
}
