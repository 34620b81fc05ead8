/*
 * Keeps only the digits of the input, cut to four, and stores them in the shared state; "14a456"
 * becomes "1445".
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class HijriYearChange(@JvmField val state: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(v: String) {
        state.value = v.filter { c -> c.isDigit() }.take(4)
    }
}
