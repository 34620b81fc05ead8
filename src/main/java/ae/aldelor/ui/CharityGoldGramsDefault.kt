/*
 * Supplies a fresh, empty form state for the gold grams amount.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val charityGoldGramsDefault: () -> MutableState<String> = { mutableStateOf("") }
