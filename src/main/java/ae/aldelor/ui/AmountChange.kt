/*
 * Writes a stepper's new amount into the shared per-unit map under its fixed unit.
 */
package ae.aldelor.ui

import ae.aldelor.core.DateMath
import androidx.compose.runtime.snapshots.SnapshotStateMap

class AmountChange(
    private val amounts: SnapshotStateMap<DateMath.Unit, Int>,
    private val unit: DateMath.Unit,
) : (Int) -> Unit {
    override fun invoke(it: Int) { amounts[unit] = it }
}
