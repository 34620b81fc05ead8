/*
 * Singleton function object that passes the digit 8 to a Calculator's digit method.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

object Digit8Action : (Calculator) -> Unit {
    override fun invoke(it: Calculator) {
        it.digit(8)
    }
}
