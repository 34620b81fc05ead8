/*
 * Supplies a fresh form state preset to savings of 30000.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val charitySavingsDefault: () -> MutableState<String> = { mutableStateOf("30000") }
