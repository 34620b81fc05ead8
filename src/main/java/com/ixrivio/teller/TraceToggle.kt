/*
 * Builds a tap handler that toggles trace visibility.
 */
package com.ixrivio.teller

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * The tap Offset is ignored, and every call inverts showTrace.
 */
internal fun traceToggle(showTrace: MutableState<Boolean>): (Offset) -> Unit = {
    showTrace.value = !showTrace.value
}
