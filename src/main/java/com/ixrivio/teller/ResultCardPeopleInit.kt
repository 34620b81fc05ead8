/*
 * Creates a new observable integer state that starts at 2 on each call.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ResultCardPeopleInit : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(2)
}
