/*
 * Stores the edited "each" text, unparsed, in the given offer row.
 */
package ae.aldelor.ui

internal class BestBuyEachSetter(private val offer: OfferRow) : (String) -> Unit {
    override fun invoke(value: String) {
        offer.each = value
    }
}
