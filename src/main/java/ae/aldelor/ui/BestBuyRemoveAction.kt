/*
 * Removes the offer at the index fixed at construction from the shared observable list.
 */
package ae.aldelor.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class BestBuyRemoveAction(
    private val offers: SnapshotStateList<OfferRow>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        offers.removeAt(index)
    }
}
