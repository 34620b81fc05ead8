package ae.aldelor.core

import java.math.BigDecimal

/**
 * A snapshot of exchange rates, each quoting one unit of the [base] currency.
 */
data class RateTable(
    /** Base currency all [rates] quote against. */
    val base: String,
    /** currency code → amount of that currency per one unit of [base]. */
    val rates: Map<String, BigDecimal>,
    /** When the snapshot was taken, in epoch seconds. */
    val fetchedAt: Long,
    /** Provider-asserted time of the last actual rate *movement*, if known. */
    val updatedAt: Long? = null,
    /** Which provider supplied this snapshot. */
    val source: String,
) {
    /** Rate for [code] (1 unit of [base] in that currency), or null if unknown. */
    fun rate(code: String): BigDecimal? = rates[code.trim().uppercase()]

    /**
     * Converts [amount] from [from] to [to] through [base]: `amount / rate[from] *
     * rate[to]`. Returns null when either currency is unknown, so callers can treat
     * missing data as an empty answer rather than a crash.
     */
    fun convert(amount: BigDecimal, from: String, to: String): BigDecimal? {
        // Unknown codes are looked up after trimming and upper-casing, so " usd" finds "USD".
        val rateFrom = rate(from) ?: return null
        val rateTo = rate(to) ?: return null
        // A null from Num.divide is passed on as null, so a failed division reads as missing data.
        val inBase = Num.divide(amount, rateFrom) ?: return null
        // The product is left unrounded. For example, 10 with rate[from] 2 and rate[to] 5 gives 10
        // / 2 * 5 = 25.
        return inBase.multiply(rateTo)
    }

    /** Seconds since the snapshot was cut, never negative. */
    fun age(now: Long): Long = maxOf(0L, now - fetchedAt)

    /** True once the snapshot is older than a day. */
    fun isStale(): Boolean = age(nowInSeconds()) > DAY

    /** How old the cached rates are, phrased for a small status label. */
    val ageDescription: String
        get() = describeAge(nowInSeconds())

    /** How old the cached rates are, phrased for a small status label. */
    fun describeAge(now: Long): String {
        // Clamped at zero, so a snapshot stamped ahead of the clock reads "just now".
        val age = age(now)
        return when {
            age < MINUTE -> "just now"
            // Integer division truncates: 150 seconds gives 150 / 60 = 2, "2 minutes ago".
            age < HOUR -> "${age / MINUTE} minute${plural(age / MINUTE)} ago"
            age < DAY -> "${age / HOUR} hour${plural(age / HOUR)} ago"
            else -> "${age / DAY} day${plural(age / DAY)} ago"
        }
    }

    private companion object {
        const val MINUTE = 60L
        const val HOUR = 60 * MINUTE
        /**
         * DAY is 86400 seconds. isStale compares strictly, so an age of exactly 86400 is not yet
         * stale.
         */
        const val DAY = 24 * HOUR
    }
}

/** The wall clock in epoch seconds. */
internal fun nowInSeconds(): Long = System.currentTimeMillis() / 1000
