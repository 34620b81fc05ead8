/*
 * Tests the money calculators: Loan repayments at reducing and flat rates, Gratuity by service
 * tiers with a cap and unpaid leave, Charity due against a threshold after debts, and BestBuy unit
 * prices. Results are compared through same, and null marks refused input.
 */
package ae.aldelor.core

import java.math.BigDecimal
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Loan, gratuity, charity and best buy. */
class MoneyToolsTest {

    private fun d(s: String) = BigDecimal(s)
    /**
     * compareTo ignores scale, so 875 matches 875.00; a null result fails with the message.
     */
    private fun same(expected: String, actual: BigDecimal?) =
        assertTrue("expected $expected, got $actual", actual != null && d(expected).compareTo(actual) == 0)
    private fun day(s: String) = LocalDate.parse(s)

    @Test
    fun loanReducingFlatAndRefusals() {
        val reducing = Loan.calculate(d("100000"), d("6"), 12, Loan.RateKind.REDUCING)!!
        same("8606.64", Num.round(reducing.monthly, 2))
        same("3279.72", Num.round(reducing.totalInterest, 2))
        val free = Loan.calculate(d("12000"), d("0"), 12, Loan.RateKind.REDUCING)!!
        same("1000", free.monthly); same("0", free.totalInterest)
        // A flat 5 % costs as much as a reducing rate of about 9.1 %.
        val flat = Loan.calculate(d("10000"), d("5"), 12, Loan.RateKind.FLAT)!!
        // Flat interest is 5 % of 10000, which is 500. The monthly payment is 10500 / 12 = 875,
        // and realRate is the reducing rate with that same payment.
        same("875", flat.monthly); same("500", flat.totalInterest); same("9.1", Num.round(flat.realRate!!, 1))
        // A rate above 100, zero months or no principal is refused.
        assertNull(Loan.calculate(d("10000"), d("101"), 12, Loan.RateKind.FLAT))
        assertNull(Loan.calculate(d("10000"), d("5"), 0, Loan.RateKind.REDUCING))
        assertNull(Loan.calculate(d("0"), d("5"), 12, Loan.RateKind.REDUCING))
    }

    @Test
    fun gratuityTiersCapAndUnpaidLeave() {
        val seven = Gratuity.calculate(day("2015-01-01"), day("2021-12-31"), d("9000"), 0)!!
        assertTrue(seven.eligible)
        // Five years at 21 days (105) plus two at 30 (60) make 165 days. At 9000 / 30 = 300 a day,
        // that is 49500.
        same("105", seven.firstDays); same("60", seven.laterDays)
        same("49500", Num.round(seven.amount, 2)); assertFalse(seven.capped)
        val unpaid = Gratuity.calculate(day("2015-01-01"), day("2021-12-31"), d("9000"), 365)!!
        // 365 unpaid days remove one year, leaving 105 + 30 = 135 days, which is 40500.
        same("6", unpaid.years); same("40500", Num.round(unpaid.amount, 2))
        val long = Gratuity.calculate(day("2000-01-01"), day("2029-12-31"), d("9000"), 0)!!
        // Pay stops at 216000, 24 times the 9000 wage.
        same("216000", long.amount); assertTrue(long.capped)
        val short = Gratuity.calculate(day("2024-01-01"), day("2024-06-30"), d("9000"), 0)!!
        // Under a year of service pays nothing. An end before the start, or leave that uses up the
        // span, gives null.
        assertFalse(short.eligible); same("0", short.amount)
        assertNull(Gratuity.calculate(day("2024-01-02"), day("2024-01-01"), d("9000"), 0))
        assertNull(Gratuity.calculate(day("2024-01-01"), day("2024-01-10"), d("9000"), 10))
    }

    @Test
    fun charityThresholdAndDebts() {
        // 2.5 % of 10000 is 250. After 2000 of debt, 4000 is below the 5000 threshold, while
        // exactly 5000 is not below it. Debts above the assets leave the wealth at zero.
        same("250", Charity.calculate(listOf(d("6000"), d("4000")), d("0"), d("2.5"), d("5000")).due)
        val below = Charity.calculate(listOf(d("6000")), d("2000"), d("2.5"), d("5000"))
        assertTrue(below.belowThreshold); same("0", below.due)
        assertFalse(Charity.calculate(listOf(d("5000")), d("0"), d("2.5"), d("5000")).belowThreshold)
        same("0", Charity.calculate(listOf(d("1000"), d("500")), d("2000"), d("2.5"), null).wealth)
    }

    @Test
    fun bestBuyComparesLikeWithLike() {
        val kg = BestBuy.Offer(d("10"), d("2"), BestBuy.Measure.KG)
        val grams = BestBuy.Offer(d("3"), d("500"), BestBuy.Measure.G)
        // Per kilogram, 10 / 2 = 5 and 3 per 500 g = 6; a zero price gives null.
        same("5", BestBuy.unitPrice(kg)); same("6", BestBuy.unitPrice(grams))
        assertNull(BestBuy.unitPrice(BestBuy.Offer(d("0"), d("2"), BestBuy.Measure.KG)))
        val rows = BestBuy.rows(listOf(grams, kg))
        assertEquals("Offer 2", rows[0].value)
        // (6 − 5) / 6 rounds to 16.7 %.
        assertEquals("16.7% cheaper than offer 1", rows[0].note)
        assertEquals("2.00", rows.first { it.label == "You save" }.value)
        // Kilograms against litres gives a label in place of a winner.
        assertEquals("Can't compare", BestBuy.rows(listOf(kg, BestBuy.Offer(d("4"), d("1"), BestBuy.Measure.L)))[0].label)
        // Sheets of different ply compare per single-ply layer.
        val twoPly = BestBuy.Offer(d("10"), d("100"), BestBuy.Measure.SHEET, ply = d("2"))
        val onePly = BestBuy.Offer(d("6"), d("100"), BestBuy.Measure.SHEET)
        // Two-ply gives 200 layers for 10, or 0.05 each, which beats one-ply at 0.06.
        assertEquals("Offer 1", BestBuy.rows(listOf(twoPly, onePly))[0].value)
    }
}
