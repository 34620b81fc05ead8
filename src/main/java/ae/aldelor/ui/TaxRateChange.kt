/*
 * Function object that writes typed rate text into PercentFields.taxRate.
 */
package ae.aldelor.ui

private class TaxRateChange(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) {
        f.taxRate = it
    }
}
