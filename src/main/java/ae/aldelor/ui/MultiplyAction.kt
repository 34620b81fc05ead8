/*
 * Singleton function object that passes Operation.MULTIPLY to a Calculator's operation method.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

object MultiplyAction : (Calculator) -> Unit {
    override fun invoke(it: Calculator) {
        it.operation(Calculator.Operation.MULTIPLY)
    }
}
