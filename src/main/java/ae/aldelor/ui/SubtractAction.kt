/*
 * Forwards a calculator to its SUBTRACT operation; private, so file-visible only.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val SubtractAction: (Calculator) -> Unit = { it.operation(Calculator.Operation.SUBTRACT) }
