package ae.aldelor.core

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * End-of-service gratuity estimate: 21 days' basic pay a year for the first five years,
 * 30 days' basic pay a year after that, capped at two years' basic pay.
 *
 * Input is the monthly basic pay and dates; the result separates every step.
 * All money is [BigDecimal].
 */
object Gratuity {

    /**
     * The full set of values behind one calculation. [eligible] is false while service is
     * under one year; in that case the amount fields stay zero.
     *
     * @param serviceDays service days counted, unpaid leave left out.
     * @param years service in fractional years (whole years plus remaining days / 365).
     * @param firstDays days at 21 days' pay a year (up to the first five years).
     * @param laterDays days at 30 days' pay a year (beyond five years).
     * @param daily basic pay per day, at 30 days a month.
     * @param amount the gratuity, capped at two years' basic pay.
     * @param capped true when the two-year cap reduced [amount].
     */
    data class Result(
        val serviceDays: Int,
        val years: BigDecimal,
        val eligible: Boolean,
        val firstDays: BigDecimal,
        val laterDays: BigDecimal,
        val daily: BigDecimal,
        val amount: BigDecimal,
        val capped: Boolean,
    )

    /**
     * Computes the gratuity, or null when it does not apply (no positive basic pay,
     * negative unpaid days, or no service left to count).
     *
     * @param start service start date.
     * @param end last working day.
     * @param basicMonthly the monthly basic pay.
     * @param unpaidDays days of unpaid leave that come off the service. 0 when there is none.
     */
    fun calculate(
        start: LocalDate,
        end: LocalDate,
        basicMonthly: BigDecimal,
        unpaidDays: Int,
    ): Result? {
        /**
         * Basic pay must be positive and unpaid days non-negative. Otherwise no result.
         */
        if (basicMonthly.signum() <= 0 || unpaidDays < 0) return null
        if (end < start) return null

        // The counted period runs up to the day after the end date, shortened by the unpaid days.
        val until = end.plusDays(1L - unpaidDays)
        /**
         * Unpaid leave as long as the whole period (end − start + 1 days) leaves nothing to count.
         */
        if (until <= start) return null

        val days = ChronoUnit.DAYS.between(start, until).toInt()
        /**
         * Whole years come first, and the leftover days are divided by 365. Example: 2020-01-01 to
         * 2022-03-01 gives until 2022-03-02, so ty=2 and td=60, giving years ≈ 2.1644.
         */
        val ty = ChronoUnit.YEARS.between(start, until)
        val td = ChronoUnit.DAYS.between(start.plusYears(ty), until)
        val years = BigDecimal(ty).add(BigDecimal(td).divide(BigDecimal(365), 12, RoundingMode.HALF_UP))

        /**
         * The daily rate always uses a 30-day month. Example: 9000 / 30 = 300.
         */
        val daily = basicMonthly.divide(BigDecimal(30), 12, RoundingMode.HALF_UP)

        /**
         * Under one year, the result still carries the service days, years and daily pay, but
         * every amount is zero.
         */
        if (years < BigDecimal.ONE) {
            return Result(days, years, false, BigDecimal.ZERO, BigDecimal.ZERO, daily, BigDecimal.ZERO, false)
        }

        /**
         * Example: 7.5 years gives 5 × 21 = 105 first days and 2.5 × 30 = 75 later days.
         */
        val firstYears = years.min(BigDecimal(5))
        val firstDays = firstYears.multiply(BigDecimal(21))
        val laterYears = (years - BigDecimal(5)).max(BigDecimal.ZERO)

        val laterDays = laterYears.multiply(BigDecimal(30))
        val total = (firstDays + laterDays).multiply(daily)
        /**
         * The cap is 24 months of basic pay, not days times the daily rate.
         */
        val cap = basicMonthly.multiply(BigDecimal(24))
        val amount = total.min(cap)
        /**
         * This is true only when the cap is strictly below the uncapped total.
         */
        val capped = amount < total
        return Result(days, years, true, firstDays, laterDays, daily, amount, capped)
    }

    // ── Rendering ──

    /**
     * The gratuity as result rows: the amount with its cap note, the service, then how it
     * builds up, the daily pay and a closing note. Empty when it does not apply.
     */
    fun rows(
        start: LocalDate,
        end: LocalDate,
        basicMonthly: BigDecimal,
        unpaidDays: Int,
    ): List<ResultRow> {
        val r = calculate(start, end, basicMonthly, unpaidDays) ?: return emptyList()
        val serviceBits = buildList {
            add("${Num.string(Num.round(r.years, 2), 2)} years")
            add("${Num.int(r.serviceDays)} days" + if (unpaidDays > 0) ", unpaid leave left out" else "")
        }
        val service = ResultRow("Service", serviceBits[0], serviceBits[1])
        if (!r.eligible) {
            // This is a rough count on a 365-day year. A span with a leap day can reach 365 days
            // while still under one year, so the count is held at 1 or more.
            val awayDays = (365 - r.serviceDays).coerceAtLeast(1)
            return listOf(
                ResultRow("Gratuity", "Not due yet", "It starts after one full year of service: " +
                    "${Num.int(awayDays)} days or so to go", ResultRow.Weight.HEADLINE),
                service,
            )
        }
        val built = mutableListOf(
            ResultRow(
                label = "Gratuity",
                value = "AED ${Num.money(r.amount)}",
                note = if (r.capped) "Capped at two years' basic pay" else null,
                weight = ResultRow.Weight.HEADLINE,
            ),
            service,
            ResultRow(
                label = "First 5 years",
                value = "AED ${Num.money(r.firstDays * r.daily)}",
                note = "${Num.string(Num.round(r.firstDays, 2), 2)} days' basic pay (21 a year)",
            ),
        )
        // The after-five-years row is shown only when service is over five years.
        if (r.laterDays > BigDecimal.ZERO) {
            built += ResultRow(
                label = "After 5 years",
                value = "AED ${Num.money(r.laterDays * r.daily)}",
                note = "${Num.string(Num.round(r.laterDays, 2), 2)} days' basic pay (30 a year)",
            )
        }
        built += ResultRow(
            label = "A day's basic pay",
            value = "AED ${Num.money(r.daily)}",
            note = "monthly basic ÷ 30",
            weight = ResultRow.Weight.DETAIL,
        )
        built += ResultRow(
            label = "Note",
            value = "An estimate",
            note = "UAE Labour Law, Article 51, private sector, on the last basic salary. " +
                "Your final settlement decides.",
            weight = ResultRow.Weight.DETAIL,
        )
        return built
    }

}
