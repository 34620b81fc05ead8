/*
 * Writes each received number into the shared int state as is, with no range check.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableIntState

internal class HijriMonthChange(@JvmField val state: MutableIntState) : (Int) -> Unit {
    override operator fun invoke(it: Int) { state.intValue = it }
}
