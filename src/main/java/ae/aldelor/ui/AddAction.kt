/*
 * Forwards a calculator to its ADD operation; private, so file-visible only.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val AddAction: (Calculator) -> Unit = { it.operation(Calculator.Operation.ADD) }
