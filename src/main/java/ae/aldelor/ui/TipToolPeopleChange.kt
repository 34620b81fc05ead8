/*
 * Callback object that stores the stepper's new head count in PercentFields.
 */
package ae.aldelor.ui

internal class TipToolPeopleChange(private val fields: PercentFields) : (Int) -> Unit {
    override fun invoke(value: Int) { fields.people = value }
}
