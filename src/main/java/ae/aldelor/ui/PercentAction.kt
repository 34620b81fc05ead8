/*
 * Callback that calls percent on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val PercentAction: (Calculator) -> Unit = { it.percent() }
