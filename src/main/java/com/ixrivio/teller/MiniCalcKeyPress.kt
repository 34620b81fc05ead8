/*
 * Captures one key label with the current expression, result, operator set and state, so a click
 * handler can pass them all to miniCalcPress.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState
import java.math.BigDecimal

internal class MiniCalcKeyPress(
    private val k: String,
    private val expr: String,
    private val result: BigDecimal?,
    private val ops: String,
    private val onExpr: (String) -> Unit,
    private val fresh: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        miniCalcPress(expr, result, ops, onExpr, fresh, k)
    }
}
