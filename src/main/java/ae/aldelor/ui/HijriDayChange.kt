/*
 * Keeps only the digits of the input, cut to two, and stores them in the shared state; "1a23"
 * becomes "12".
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class HijriDayChange(@JvmField val state: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(v: String) {
        state.value = v.filter { c -> c.isDigit() }.take(2)
    }
}
