/*
 * Function object that writes a chosen head count into PercentFields.people.
 */
package ae.aldelor.ui

private class PeopleChange(private val f: PercentFields) : (Int) -> Unit {
    override fun invoke(it: Int) {
        f.people = it
    }
}
