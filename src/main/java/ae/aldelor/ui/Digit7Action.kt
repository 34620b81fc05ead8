/*
 * Callback that passes digit 7 to the calculator it receives; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val Digit7Action: (Calculator) -> Unit = { it.digit(7) }
