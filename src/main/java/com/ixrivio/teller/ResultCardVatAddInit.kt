/*
 * Creates a new observable boolean state that starts true on each call.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ResultCardVatAddInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
