/*
 * Callback object storing the typed tolerance percentage text into PercentFields.
 */
package ae.aldelor.ui

internal class ToleranceLimitChange(private val fields: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) { fields.toleranceLimit = it }
}
