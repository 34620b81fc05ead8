package com.ixrivio.teller

import java.math.BigDecimal

data class Reading(
    val items: List<Found>,
    val currency: String?,
    val equation: BigDecimal? = null, val percent: BigDecimal? = null, val problemTotal: BigDecimal? = null,
    val unsolved: Boolean = false, val ask: String? = null,
    val working: String? = null,
    val isArithmetic: Boolean = false,
    val askRemainder: Boolean = false,
) {
    /**
     * Only items switched on count, in the order of items.
     */
    val counted: List<BigDecimal> get() = items.filter { it.on }.map { it.value }
    /** Total of counted items that aren't marked "takes out". */
    val moneyIn: BigDecimal get() =
        Numbers.total(items.filter { it.on && it.flow != Flow.OUT }.map { it.value })
    /** Total of counted items marked "takes out". */
    val moneyOut: BigDecimal get() =
        Numbers.total(items.filter { it.on && it.flow == Flow.OUT }.map { it.value })
    /** True when a counted "takes out" item exists together with a counted incoming
     *  item, or with an unmarked counted item placed before the first "takes out". */
    val hasFlow: Boolean get() {
        // With no counted OUT item there is no flow, whatever else is present.
        val firstOut = items.firstOrNull { it.on && it.flow == Flow.OUT } ?: return false
        // Unmarked items count only when they start before the first counted OUT item.
        return items.any { it.on && (it.flow == Flow.IN || (it.flow == Flow.NONE && it.start < firstOut.start)) }
    }
    /**
     * Returns a new Reading; an out-of-range i changes nothing.
     */
    fun toggled(i: Int): Reading =
        copy(items = items.mapIndexed { idx, f -> if (idx == i) f.copy(on = !f.on) else f })
}
