/*
 * Singleton function object that passes the digit 4 to a Calculator's digit method.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

object Digit4Action : (Calculator) -> Unit {
    override fun invoke(it: Calculator) {
        it.digit(4)
    }
}
