package ae.aldelor.core

import java.math.BigDecimal
import kotlin.math.pow

/**
 * Loan and financing maths: how much is paid per month under a reducing or a
 * flat rate, and the real cost of a flat-rate deal.
 */
object Loan {

    enum class RateKind(val label: String) {
        /** Interest is charged on the balance left after each payment. */
        REDUCING("Reducing balance"),

        /** Interest is charged on the loaned amount for the whole term. */
        FLAT("Flat rate"),
    }

    /**
     * One loan result. For a flat-rate loan, [realRate] is the true
     * reducing-balance yearly rate that the same payment implies, as a
     * percentage (e.g. "7.85" means 7.85 % a year).
     */
    data class Result(
        val monthly: BigDecimal,
        val totalPaid: BigDecimal,
        val totalInterest: BigDecimal,
        val realRate: BigDecimal?,
    )

    private val HUNDRED = BigDecimal(100)
    private val TWELVE = BigDecimal(12)

    /**
     * Amortise [amount] at [annualRate] percent a year over [months] (1-600).
     * Returns null when the inputs are not usable (non-positive amount or
     * months, a negative rate, or a rate above 100 %).
     */
    fun calculate(
        amount: BigDecimal,
        annualRate: BigDecimal,
        months: Int,
        kind: RateKind,
    ): Result? {
        if (amount.signum() <= 0 || months !in 1..600 || annualRate.signum() < 0) return null
        if (annualRate > HUNDRED) return null
        val term = BigDecimal(months)

        return when (kind) {
            RateKind.FLAT -> {
                // interest on the whole amount, for the whole term.
                val totalInterest = Num.divide(
                    amount
                        .multiply(annualRate)
                        .multiply(term),
                    HUNDRED.multiply(TWELVE))!!
                val totalPaid = amount.add(totalInterest)
                val monthly = Num.divide(totalPaid, term) ?: return null
                // A zero flat rate costs nothing, so the solver is skipped.
                val real = if (annualRate.signum() == 0) BigDecimal.ZERO
                           else realRate(amount, monthly, months)
                Result(monthly, totalPaid, totalInterest, real)
            }

            RateKind.REDUCING -> {
                // At zero rate the formula's denominator (1+r)^n - 1 is zero, so the amount is
                // split evenly instead.
                if (annualRate.signum() == 0) {
                    val monthly = Num.divide(amount, term) ?: return null
                    return Result(monthly, amount, BigDecimal.ZERO, null)
                }
                // 1200 is 12 months times 100 percent, e.g. 6 % a year is 0.005 a month.
                val monthlyRate = Num.divide(annualRate, BigDecimal(1200))!!
                val monthly = payment(amount, monthlyRate, months) ?: return null
                val totalPaid = Num.round(monthly.multiply(term), 10)
                val totalInterest = totalPaid.subtract(amount)
                Result(monthly, totalPaid, totalInterest, null)
            }
        }
    }

    /** Standard payment formula: P * r * (1+r)^n / ((1+r)^n - 1). */
    fun payment(amount: BigDecimal, r: BigDecimal, months: Int): BigDecimal? {
        if (r.signum() == 0) return Num.divide(amount, BigDecimal(months))
        val factor = Num.power(BigDecimal.ONE.add(r), months) ?: return null
        // A factor of exactly one would make the denominator zero.
        if (factor.compareTo(BigDecimal.ONE) == 0) return null
        val numerator = amount.multiply(r).multiply(factor)
        val denominator = factor.subtract(BigDecimal.ONE)
        return Num.divide(numerator, denominator)
    }

    /**
     * The reducing-balance yearly rate (percent, 2 dp) that produces this
     * monthly payment: the honest comparison for a flat-rate quote.
     *
     * Solved numerically by bisection on the monthly rate, in plain doubles.
     */
    fun realRate(amount: BigDecimal, monthly: BigDecimal, months: Int): BigDecimal {
        val p = amount.toDouble()
        val pay = monthly.toDouble()
        val n = months.toDouble()

        // With no interest at all the payment is simply amount / months.
        if (pay <= p / n) return BigDecimal.ZERO

        fun paymentAt(r: Double): Double {
            return if (r == 0.0) p / n
            else p * r * (1 + r).pow(n) / ((1 + r).pow(n) - 1)
        }

        var lo = 0.0
        // The search is bounded at 100 % a month, so the result never exceeds 1200.
        var hi = 1.0
        repeat(200) {
            val mid = (lo + hi) / 2
            // Payment rises with the rate, so a payment above the target means the true rate lies
            // below mid.
            if (paymentAt(mid) > pay) hi = mid else lo = mid
        }
        // Bisection halves the monthly-rate interval 200 times, far past double precision. The
        // midpoint times 1200 gives a yearly percent, e.g. 0.006542 a month is 7.85.
        return Num.round(BigDecimal(((lo + hi) / 2) * 1200), 2)
    }

    /** Result rows in display order; for a flat rate the real yearly rate comes last. */
    fun rows(
        amount: BigDecimal,
        annualRate: BigDecimal,
        months: Int,
        kind: RateKind,
    ): List<ResultRow> {
        val result = calculate(amount, annualRate, months, kind) ?: return emptyList()
        val rows = mutableListOf<ResultRow>()

        rows += ResultRow(
            "Monthly payment",
            Num.money(result.monthly),
            "$months payments",
            weight = ResultRow.Weight.HEADLINE,
        )
        rows += ResultRow("Total paid", Num.money(result.totalPaid))
        rows += ResultRow(
            "Total interest",
            Num.money(result.totalInterest),
            note = if (result.totalPaid.signum() > 0) {
                val share = Num.round(
                    Num.divide(result.totalInterest.multiply(HUNDRED), result.totalPaid)!!, 2)
                Num.percent(share) + " of what you pay"
            } else null,
        )

        val real = result.realRate
        // Only the flat branch sets realRate; reducing loans skip this row.
        if (kind == RateKind.FLAT && real != null) {
            rows += ResultRow(
                "Real yearly rate",
                "${Num.string(real, 2)}%",
                note = "A flat ${Num.string(annualRate)}% charges interest on the whole " +
                        "amount for the whole term: the same as ${Num.string(real, 2)}% on a " +
                        "normal (reducing) loan",
            )
        }
        return rows
    }
}
