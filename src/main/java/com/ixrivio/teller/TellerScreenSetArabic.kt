/*
 * Callback that writes the given Boolean into a shared Compose state holder.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState

class TellerScreenSetArabic(private val arabicState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) { arabicState.value = v }
}
