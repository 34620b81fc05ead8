/*
 * Wraps the rate setter as a (String) -> Unit callback.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class LoansRateChange(private val rate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        setLoansRate(rate, it)
    }
}
