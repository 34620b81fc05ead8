/*
 * Callback object that stores typed tip rate text into PercentFields unchanged.
 */
package ae.aldelor.ui

internal class TipToolTipRateChange(private val fields: PercentFields) : (String) -> Unit {
    override fun invoke(value: String) { fields.tipRate = value }
}
