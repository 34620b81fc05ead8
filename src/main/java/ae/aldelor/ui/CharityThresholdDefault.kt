/*
 * Holds the threshold state, which starts empty to mean no threshold, and its accessors.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val charityThresholdDefault: () -> MutableState<String> = { mutableStateOf("") }

internal val charityThresholdValue: (MutableState<String>) -> String = { it.value }

/**
 * Accepts any text, including an empty string, which clears the threshold.
 */
internal val charityThresholdChange: (MutableState<String>) -> (String) -> Unit = { threshold ->
    { v ->
        threshold.value = v
    }
}
