package ae.aldelor.core

/** Outcome of a rate refresh. */
sealed class RateResult {

    /** Freshly fetched. */
    data class Fetched(val table: RateTable) : RateResult()

    /** The fetch did not succeed, but an earlier table is available ([message]
     *  explains the failure). */
    data class Cached(val table: RateTable, val message: String) : RateResult()

    /** Every source failed and nothing has been saved. */
    data class Failed(val message: String) : RateResult()

    /** The table worth showing, stale or not; `null` only on [Failed]. */
    val tableOrNull: RateTable?
        get() = when (this) {
            is Fetched -> table
            is Cached -> table
            is Failed -> null
        }
}
