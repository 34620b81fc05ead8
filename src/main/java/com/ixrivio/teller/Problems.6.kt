package com.ixrivio.teller

import java.math.BigDecimal

object Problems {
    /** A price either fixed in currency, or a fraction/multiple of another item's total. */
    sealed class Price {
        /** Fixed amount, e.g. 290,000. */
        data class Fixed(val v: BigDecimal) : Price()
        /** a/b of the item named [item] (e.g. half of the aubergine: num=1, den=2, item="aubergine"). */
        data class PartOf(val num: Int, val den: Int, val item: String, val n: BigDecimal = BigDecimal.ONE) : Price()
        /** [n] times as much as the item named [item] (e.g. 3 times the price of the Indian rice). */
        data class TimesOf(val n: BigDecimal, val item: String) : Price()
    }

    /**
     * Currency may be null, and spans default to empty.
     */
    data class Solution(
        val items: List<Bought>,
        val currency: String?,
        /** Problem-text spans of each resolved statement. */
        val spans: List<IntRange> = emptyList(),
    ) {
        /**
         * Recomputed on every read by summing each item's subtotal from zero, so an empty item
         * list totals zero.
         */
        val total: BigDecimal get() = items.fold(BigDecimal.ZERO) { acc, b -> acc + b.subtotal }
    }
}
