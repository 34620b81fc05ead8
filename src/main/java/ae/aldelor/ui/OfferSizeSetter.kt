/*
 * Stores the text typed into the size field on the offer row.
 */
package ae.aldelor.ui

internal class OfferSizeSetter(
    private val row: OfferRow
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        row.size = it
    }
}
