/*
 * Function object that writes typed amount text into PercentFields.taxAmount.
 */
package ae.aldelor.ui

private class TaxAmountChange(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) {
        f.taxAmount = it
    }
}
