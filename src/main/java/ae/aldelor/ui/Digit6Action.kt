/*
 * Callback that passes digit 6 to the calculator it receives; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val Digit6Action: (Calculator) -> Unit = { it.digit(6) }
