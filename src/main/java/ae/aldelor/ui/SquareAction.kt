/*
 * Callback that calls square on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val SquareAction: (Calculator) -> Unit = { it.square() }
