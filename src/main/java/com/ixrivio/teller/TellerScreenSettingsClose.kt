/*
 * Callback that always sets the shared Boolean state to false, pairing with
 * TellerScreenSettingsOpen.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState

class TellerScreenSettingsClose(private val settingsOpenState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { settingsOpenState.value = false }
}
