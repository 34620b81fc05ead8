/*
 * Callback that calls squareRoot on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val SquareRootAction: (Calculator) -> Unit = { it.squareRoot() }
