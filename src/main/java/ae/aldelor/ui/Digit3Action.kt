/*
 * Callback that passes digit 3 to the calculator it receives; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val Digit3Action: (Calculator) -> Unit = { it.digit(3) }
