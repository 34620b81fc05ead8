/*
 * Writes each edited selling-price string into the holder, unparsed.
 */
package ae.aldelor.ui

internal class MarginSellingPriceSetter(private val fields: PercentFields) : (String) -> Unit {

    override operator fun invoke(it: String) {
        fields.sellingPrice = it
    }
}
