/*
 * Function object that writes given rate text into PercentFields.taxRate.
 */
package ae.aldelor.ui

private class TaxRateQuickChange(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) {
        f.taxRate = it
    }
}
