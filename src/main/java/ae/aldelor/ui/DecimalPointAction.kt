/*
 * Callback that calls decimalPoint on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val DecimalPointAction: (Calculator) -> Unit = { it.decimalPoint() }
