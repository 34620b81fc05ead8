/*
 * Singleton function object that passes the digit 9 to a Calculator's digit method.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

object Digit9Action : (Calculator) -> Unit {
    override fun invoke(it: Calculator) {
        it.digit(9)
    }
}
