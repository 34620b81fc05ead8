package ae.aldelor.ui

/** Swaps the margin tool's cost and selling price. */
internal class MarginSwapAction(private val fields: PercentFields) : () -> Unit {

    override operator fun invoke() {
        // Keep the old cost, or both fields end up equal.
        val oldCost = fields.cost
        fields.cost = fields.sellingPrice
        fields.sellingPrice = oldCost
    }
}
