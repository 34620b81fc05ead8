/*
 * Callback object storing the typed expected value text into PercentFields.
 */
package ae.aldelor.ui

internal class ToleranceExpectedChange(private val fields: PercentFields) : (String) -> Unit {
    override fun invoke(value: String) { fields.expected = value }
}
