/*
 * Function object that writes typed tip rate text into PercentFields.tipRate.
 */
package ae.aldelor.ui

private class TipRateChange(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) {
        f.tipRate = it
    }
}
