/*
 * Callback that always sets the shared Boolean state to true, pairing with
 * TellerScreenSettingsClose.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState

class TellerScreenSettingsOpen(private val settingsOpenState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { settingsOpenState.value = true }
}
