/*
 * Callback that calls memoryAdd on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val MemoryAddAction: (Calculator) -> Unit = { it.memoryAdd() }
