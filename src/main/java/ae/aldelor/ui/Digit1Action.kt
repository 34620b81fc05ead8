/*
 * Callback that passes digit 1 to the calculator it receives; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val Digit1Action: (Calculator) -> Unit = { it.digit(1) }
