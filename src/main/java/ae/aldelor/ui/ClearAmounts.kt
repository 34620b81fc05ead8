/*
 * Empties the shared per-unit amount map, resetting every unit's amount at once.
 */
package ae.aldelor.ui

import ae.aldelor.core.DateMath
import androidx.compose.runtime.snapshots.SnapshotStateMap

class ClearAmounts(
    private val amounts: SnapshotStateMap<DateMath.Unit, Int>,
) : () -> Unit {
    override fun invoke() { amounts.clear() }
}
