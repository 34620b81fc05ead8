/*
 * Gives the loan amount and rate fields plain setters and a handler class for the amount.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal fun setLoansAmount(amount: MutableState<String>, v: String) {
    amount.value = v
}

internal fun setLoansRate(rate: MutableState<String>, v: String) {
    rate.value = v
}

/**
 * A handler object that can be passed wherever a (String) -> Unit callback is expected.
 */
internal class LoansAmountChange(private val amount: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        setLoansAmount(amount, it)
    }
}
