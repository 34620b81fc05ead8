/*
 * Supplies a fresh form state preset to zero debts.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val charityDebtsDefault: () -> MutableState<String> = { mutableStateOf("0") }
