/*
 * Supplies a fresh form state preset to the cash amount 5000.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val charityCashDefault: () -> MutableState<String> = { mutableStateOf("5000") }
