/*
 * Supplies a new empty Compose string state on every invoke, so no two callers share one.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TellerHomeCalcTextInit : () -> MutableState<String> {

    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
