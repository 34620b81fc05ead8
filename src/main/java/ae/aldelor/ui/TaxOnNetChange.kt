/*
 * Function object that writes the add-or-back-out tax flag into PercentFields.taxOnNet.
 */
package ae.aldelor.ui

private class TaxOnNetChange(private val f: PercentFields) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        f.taxOnNet = it
    }
}
