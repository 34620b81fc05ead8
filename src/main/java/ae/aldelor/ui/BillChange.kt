/*
 * Function object that writes new bill text into PercentFields.bill.
 */
package ae.aldelor.ui

private class BillChange(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) {
        f.bill = it
    }
}
