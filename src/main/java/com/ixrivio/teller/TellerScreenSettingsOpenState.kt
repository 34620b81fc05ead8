/*
 * Supplies a new Boolean Compose state, starting false, on every invoke.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object TellerScreenSettingsOpenState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
