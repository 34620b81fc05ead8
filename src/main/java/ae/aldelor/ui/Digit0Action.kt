/*
 * Callback that passes digit 0 to the calculator it receives; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val Digit0Action: (Calculator) -> Unit = { it.digit(0) }
