/*
 * Callback that puts a string into a Compose state by launching a coroutine on the main dispatcher
 * in the given scope.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TellerSettingsStep(private val scope: CoroutineScope, private val stepState: MutableState<String>) : (String) -> Unit {
    // State is written on the main thread.
    override fun invoke(s: String) {
        // Returns before the write happens, and if the scope is cancelled the value is never set.
        scope.launch(Dispatchers.Main) { stepState.value = s }
    }
}
