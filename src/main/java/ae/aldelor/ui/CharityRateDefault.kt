/*
 * Holds the charity rate state, its default of 2.5, and its read and write accessors.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val charityRateDefault: () -> MutableState<String> = { mutableStateOf("2.5") }

internal val charityRateValue: (MutableState<String>) -> String = { it.value }

/**
 * Stores the text as typed, without filtering or validation.
 */
internal val charityRateChange: (MutableState<String>) -> (String) -> Unit = { rate -> { v ->
    rate.value = v
} }
