/*
 * Callback that calls memoryClear on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val MemoryClearAction: (Calculator) -> Unit = { it.memoryClear() }
