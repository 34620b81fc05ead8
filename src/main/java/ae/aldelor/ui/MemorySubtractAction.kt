/*
 * Callback that calls memorySubtract on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val MemorySubtractAction: (Calculator) -> Unit = { it.memorySubtract() }
