/*
 * Stores the text typed into the ply field on the offer row.
 */
package ae.aldelor.ui

internal class OfferPlySetter(
    private val row: OfferRow
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        row.ply = it
    }
}
