package ae.aldelor.core

import java.math.BigDecimal

/**
 * Annual charity on wealth: a percentage of what you own, less what you owe.
 * Nothing is due while what you own stays below an optional threshold.
 */
object Charity {

    data class Result(
        val wealth: BigDecimal,        // assets less debts, never negative
        val due: BigDecimal,           // zero when below the threshold
        val belowThreshold: Boolean,   // true when wealth < threshold
    )

    fun calculate(
        assets: List<BigDecimal>,
        debts: BigDecimal,
        rate: BigDecimal,
        threshold: BigDecimal?,
    ): Result {
        /**
         * Debts larger than the assets floor wealth at zero instead of going negative: assets
         * 1,000 and 500 with debts 2,000 give 0.
         */
        val wealth = assets.fold(BigDecimal.ZERO) { acc, it -> acc.add(it) }.subtract(debts).max(BigDecimal.ZERO)
        /**
         * A zero or negative threshold counts as none. Wealth exactly at the threshold is not
         * below it, so charity is due.
         */
        if (threshold != null && threshold.signum() > 0 && wealth < threshold) {
            return Result(wealth = wealth, due = BigDecimal.ZERO, belowThreshold = true)
        }
        /**
         * The rate is a percentage: wealth 10,000 at rate 2.5 gives 10,000 × 2.5 / 100 = 250.
         */
        return Result(
            wealth = wealth,
            due = Num.divide(wealth * rate, HUNDRED) ?: BigDecimal.ZERO,
            belowThreshold = false,
        )
    }

    fun rows(
        assets: List<BigDecimal>,
        debts: BigDecimal,
        rate: BigDecimal,
        threshold: BigDecimal?,
    ): List<ResultRow> {
        val result = calculate(assets, debts, rate, threshold)
        // Rows are dropped only when nothing is owned and nothing is owed. Debts that wipe out the
        // assets still show, to explain the zero.
        if (result.wealth.signum() <= 0 && debts.signum() <= 0) return emptyList()
        return buildList {
            add(
                ResultRow(
                    "Charity",
                    Num.money(result.due),
                    if (result.belowThreshold) "Below the threshold you set"
                    else "${Num.string(rate)}% of what you own",
                    ResultRow.Weight.HEADLINE,
                ),
            )
            add(
                ResultRow(
                    "What you own",
                    Num.money(result.wealth),
                    if (debts.signum() > 0) "after ${Num.money(debts)} owed" else null,
                ),
            )
            if (threshold != null && threshold.signum() > 0) {
                add(ResultRow("Threshold", Num.money(threshold), weight = ResultRow.Weight.DETAIL))
            }
        }
    }
}
