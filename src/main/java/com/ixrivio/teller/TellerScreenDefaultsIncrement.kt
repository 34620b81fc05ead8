/*
 * Callback that raises a shared Compose int counter by one per call.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableIntState

class TellerScreenDefaultsIncrement(private val defaultsState: MutableIntState) : () -> Unit {
    override fun invoke() { defaultsState.intValue += 1 }
}
