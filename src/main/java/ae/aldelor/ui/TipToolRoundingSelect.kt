/*
 * Callback object that records the chosen split rounding mode in the shared PercentFields.
 */
package ae.aldelor.ui

import ae.aldelor.core.PercentMath

internal class TipToolRoundingSelect(private val fields: PercentFields) : (PercentMath.SplitRounding) -> Unit {
    override fun invoke(value: PercentMath.SplitRounding) { fields.rounding = value }
}
