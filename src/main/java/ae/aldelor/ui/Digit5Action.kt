/*
 * Callback that passes digit 5 to the calculator it receives; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val Digit5Action: (Calculator) -> Unit = { it.digit(5) }
