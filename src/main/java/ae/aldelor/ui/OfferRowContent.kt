/*
 * Lays out the editing fields for one offer: a price row with an optional remove button, a row for
 * pack count and amount per pack, a row for size and a unit menu, and a ply field shown only for
 * sheets. Each field reads its text from the row and gets a small callback object that writes
 * edits back to the same row. The remove button needs the shared offers list and this row's index.
 */
package ae.aldelor.ui

import ae.aldelor.core.BestBuy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class OfferRowContent(
    private val row: OfferRow,
    private val offers: SnapshotStateList<OfferRow>,
    private val index: Int
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keyed on the row, so the callback is built once per row object and reused on
            // recomposition, then rebuilt if another row is shown here.
            val onPriceChange = remember(row) { BestBuyPriceSetter(row) }
            NumberField("Price", row.price, onPriceChange, Modifier.weight(1f))
            // Removing is only offered while more than two offers are listed
            if (offers.size > 2) {
                // Keyed on the index, so when a removal shifts the rows, a row at a new position
                // gets an action bound to its new index.
                val removeOffer = remember(index) { BestBuyRemoveAction(offers, index) }
                IconButton(onClick = removeOffer) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            val onPacksChange = remember(row) { BestBuyPacksSetter(row) }
            NumberField("Packs", row.packs, onPacksChange, Modifier.weight(1f))
            val onEachChange = remember(row) { BestBuyEachSetter(row) }
            NumberField("In each pack", row.each, onEachChange, Modifier.weight(1f))
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val onSizeChange = remember(row) { OfferSizeSetter(row) }
            NumberField("Size of each", row.size, onSizeChange, Modifier.weight(1f))
            val label = row.measure.label
            // Each Measure entry is paired with its label in enum declaration order, giving every
            // unit as a menu option.
            val options = BestBuy.Measure.entries.map { it to it.label }
            val onMeasureChange = remember(row) { OfferMeasureSetter(row) }
            MenuField("Unit", label, options, onMeasureChange, Modifier.weight(1f))
        }
        // Changing the unit away from SHEET only hides this field, because row.ply keeps its last
        // value.
        if (row.measure == BestBuy.Measure.SHEET) {
            val onPlyChange = remember(row) { OfferPlySetter(row) }
            NumberField("Ply", row.ply, onPlyChange)
        }
    }
}
