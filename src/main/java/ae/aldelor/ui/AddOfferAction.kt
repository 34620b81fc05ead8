package ae.aldelor.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlin.collections.last

internal class AddOfferAction(
    private val offers: SnapshotStateList<OfferRow>
) : Function0<Unit> {
    /**
     * last() throws on an empty list. Removing through the row button always leaves at least two
     * offers.
     */
    override fun invoke() {
        // The new offer starts with the unit and ply of the last one
        offers.add(
            OfferRow(
                measure = offers.last().measure,
                ply = offers.last().ply
            )
        )
    }
}
