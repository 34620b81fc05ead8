/*
 * Callback that calls memoryRecall on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val MemoryRecallAction: (Calculator) -> Unit = { it.memoryRecall() }
