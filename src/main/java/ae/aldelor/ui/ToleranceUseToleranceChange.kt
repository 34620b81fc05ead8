/*
 * Callback object that records the switch's on/off state in PercentFields.
 */
package ae.aldelor.ui

internal class ToleranceUseToleranceChange(private val fields: PercentFields) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { fields.useTolerance = value }
}
