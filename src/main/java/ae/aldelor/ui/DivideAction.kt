/*
 * Forwards a calculator to its DIVIDE operation; private, so file-visible only.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val DivideAction: (Calculator) -> Unit = { it.operation(Calculator.Operation.DIVIDE) }
