/*
 * Supplies a fresh, empty form state for the other amount.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val charityOtherDefault: () -> MutableState<String> = { mutableStateOf("") }
