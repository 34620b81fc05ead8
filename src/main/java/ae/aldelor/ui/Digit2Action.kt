/*
 * Callback that passes digit 2 to the calculator it receives; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val Digit2Action: (Calculator) -> Unit = { it.digit(2) }
