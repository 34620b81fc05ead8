/*
 * Semantics block that sets one fixed accessibility content description string on its receiver.
 */
package ae.aldelor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private val MemoryIndicatorDescription: (SemanticsPropertyReceiver) -> Unit = {
    it.contentDescription = "The memory holds a number"
}
