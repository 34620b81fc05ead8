/*
 * Callback object storing the typed measured value text into PercentFields.
 */
package ae.aldelor.ui

internal class ToleranceMeasuredChange(private val fields: PercentFields) : (String) -> Unit {
    override fun invoke(value: String) { fields.measured = value }
}
