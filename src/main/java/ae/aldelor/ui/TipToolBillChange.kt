/*
 * Callback object that stores edited bill text into the shared PercentFields.
 */
package ae.aldelor.ui

internal class TipToolBillChange(private val fields: PercentFields) : (String) -> Unit {
    override fun invoke(value: String) { fields.bill = value }
}
