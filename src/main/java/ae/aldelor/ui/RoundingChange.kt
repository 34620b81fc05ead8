/*
 * Function object that writes a chosen split rounding mode into PercentFields.rounding.
 */
package ae.aldelor.ui

import ae.aldelor.core.PercentMath

private class RoundingChange(private val f: PercentFields) : (PercentMath.SplitRounding) -> Unit {
    override fun invoke(it: PercentMath.SplitRounding) {
        f.rounding = it
    }
}
