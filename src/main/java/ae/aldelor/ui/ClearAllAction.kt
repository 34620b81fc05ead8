/*
 * Callback that calls clearAll on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val ClearAllAction: (Calculator) -> Unit = { it.clearAll() }
