/*
 * Stores the unit picked from the menu into the offer row's measure.
 */
package ae.aldelor.ui

import ae.aldelor.core.BestBuy

internal class OfferMeasureSetter(
    private val row: OfferRow
) : Function1<BestBuy.Measure, Unit> {
    override fun invoke(it: BestBuy.Measure) {
        row.measure = it
    }
}
