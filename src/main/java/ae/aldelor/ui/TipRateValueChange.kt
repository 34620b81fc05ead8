/*
 * Function object that writes given tip rate text into PercentFields.tipRate.
 */
package ae.aldelor.ui

private class TipRateValueChange(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) {
        f.tipRate = it
    }
}
