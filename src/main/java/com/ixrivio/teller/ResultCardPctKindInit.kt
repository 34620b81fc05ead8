/*
 * Creates a fresh observable string state starting at "of" on each call.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ResultCardPctKindInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("of")
}
