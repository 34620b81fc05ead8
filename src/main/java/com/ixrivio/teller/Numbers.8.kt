package com.ixrivio.teller

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

// This file shows the last part of the Numbers object. It holds the checks that decide whether a found
// number is a real amount, the totals, averages and VAT helpers, the money formatting, and a small
// calculator for expressions. Members used here but declared in other parts of the object:
//   private fun problemReadingInside(ranges: List<IntRange>, i: Int): Boolean
//   private fun problemReadingIsPaid(paid: Problems.Paid, found: Found): Boolean
object Numbers {

    // True when the found number overlaps any of the payment spans.
    private fun problemReadingIsPayment(payments: List<Problems.Paid>, found: Found): Boolean =
        payments.any { paid -> found.start < paid.end && found.end > paid.start }

    // A count that matches the number of found items and is followed by a word is a list marker, not an amount.
    private fun problemReadingListed(solution: Problems.Solution?, list: List<Found>, s: String, found: Found): Boolean {
        if (solution == null &&
            (found.skip == null || found.skip == Skip.NOT_MONEY || found.skip == Skip.UNIT)
        ) {
            // compareTo ignores scale, so 3.0 matches three found items.
            if (list.size > 1 && found.value.compareTo(BigDecimal(list.size)) == 0) {
                val next = s.substring(found.end, minOf(s.length, found.end + 3))
                if (Regex("^\\s*\\p{L}").containsMatchIn(next)) {
                    return true
                }
            }
        }
        return false
    }

    private fun problemReadingPlaced(
        skips: Set<Skip>,
        starts: Set<Int>,
        s: String,
        list: List<Found>,
        ranges: List<IntRange>,
        paid: Problems.Paid,
        payments: List<Problems.Paid>,
        solution: Problems.Solution?,
        found: Found,
    ): Boolean {
        if (problemReadingInside(ranges, found.start) ||
            problemReadingIsPaid(paid, found) ||
            problemReadingIsPayment(payments, found) ||
            found.skip in skips ||
            problemReadingListed(solution, list, s, found) ||
            found.start in starts ||
            isRest(s, found)
        ) {
            return true
        }
        // Also excluded when the number starts inside another found item.
        return list.any { other -> found.start >= other.start && found.start < other.end }
    }

    // Checks for a gain word between the closest earlier item and the found number.
    private fun problemReadingIsGain(s: String, reading: Reading, found: Found): Boolean {
        val lastEnd = reading.items
            .filter { it.end <= found.start }
            .maxOfOrNull { it.end }
        // With no earlier item the gain word is searched from the start.
        return Problems.gotBefore(s, found.start, lastEnd ?: 0)
    }

    fun total(v: List<BigDecimal>): BigDecimal =
        v.fold(BigDecimal.ZERO) { acc, x -> acc.add(x) }

    fun average(v: List<BigDecimal>): BigDecimal? =
        if (v.isEmpty()) null else total(v).divide(BigDecimal(v.size), 10, RoundingMode.HALF_UP)

    fun highest(v: List<BigDecimal>): BigDecimal? = v.maxOrNull()

    fun lowest(v: List<BigDecimal>): BigDecimal? = v.minOrNull()

    fun difference(v: List<BigDecimal>): BigDecimal? =
        if (v.isEmpty()) null else v.drop(1).fold(v.first()) { acc, x -> acc.subtract(x) }

    fun split(v: List<BigDecimal>, people: Int): BigDecimal =
        total(v).divide(BigDecimal(maxOf(1, people)), 10, RoundingMode.HALF_UP)

    fun addVat(v: List<BigDecimal>, rate: BigDecimal): BigDecimal =
        total(v).multiply(BigDecimal.ONE.add(rate.movePointLeft(2)))

    fun withoutVat(v: List<BigDecimal>, rate: BigDecimal): BigDecimal =
        total(v).divide(BigDecimal.ONE.add(rate.movePointLeft(2)), 10, RoundingMode.HALF_UP)

    fun discounted(v: List<BigDecimal>, rate: BigDecimal): BigDecimal =
        total(v).multiply(BigDecimal.ONE.subtract(rate.movePointLeft(2)))

    fun format(x: BigDecimal): String {
        val rounded = x.setScale(2, RoundingMode.HALF_UP)
        // 12.004 prints as "12" and 1234.5 as "1,234.50"; Locale.US fixes the comma and dot
        // whatever the device locale.
        val whole = rounded.stripTrailingZeros().scale() <= 0
        return DecimalFormat(if (whole) "#,##0" else "#,##0.00", DecimalFormatSymbols(Locale.US)).format(rounded)
    }

    fun calcFormat(x: BigDecimal): String {
        // Up to 8 decimals are kept, so 1/3 prints as "0.33333333".
        val rounded = x.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros()
        return DecimalFormat("#,##0.########", DecimalFormatSymbols(Locale.US)).format(rounded)
    }

    /**
     * Dropping the commas relies on the Locale.US grouping in format.
     */
    fun plain(x: BigDecimal): String = format(x).replace(",", "")

    private fun problemReadingHas(start: Int, end: Int, x: Int): Boolean = start <= x && x < end

    private class Calc(val s: String) {
        var i = 0

        fun run(): BigDecimal {
            val v = expr()
            // Any unread trailing input, such as a stray ")", makes the whole expression fail.
            require(i == s.length)
            return v
        }

        private fun expr(): BigDecimal {
            var value = term().first
            while (i < s.length && (s[i] == '+' || s[i] == '-')) {
                val op = s[i++]
                val next = term()
                // A bare percent term is taken as a share of the running value, so 200+10% gives
                // 220 and 200-10% gives 180.
                val right = if (next.second) value.multiply(next.first) else next.first
                value = if (op == '+') value.add(right) else value.subtract(right)
            }
            return value
        }

        private fun term(): Pair<BigDecimal, Boolean> {
            val value = factor()
            var percent = value.second
            var output = value.first

            while (i < s.length && (s[i] == '*' || s[i] == '/')) {
                val op = s[i++]
                val value2 = factor()
                output = if (op == '*') {
                    output.multiply(value2.first)
                } else {
                    output.divide(value2.first, 10, RoundingMode.HALF_UP)
                }

                // The percent flag only survives a lone factor, so 50%*2 is plain 1, not a share.
                percent = false
            }
            return output to percent
        }

        private fun factor(): Pair<BigDecimal, Boolean> {
            if (i < s.length && s[i] == '-') {
                i++
                val value = factor()
                return value.first.negate() to value.second
            }

            if (i < s.length && s[i] == '+') {
                i++
                return factor()
            }

            if (i < s.length && s[i] == '\u221a') {
                i++
                val value = factor()
                require(value.first.signum() >= 0)
                return root(value.first) to false
            }

            val given: BigDecimal

            if (i < s.length && s[i] == '(') {
                i++
                given = expr()
                require(i < s.length && s[i] == ')')
                i++
            } else {
                val start = i
                // Input like "1.2.3" passes this scan and then fails in the BigDecimal
                // constructor.
                while (i < s.length && (s[i].isDigit() || s[i] == '.')) i++
                require(i > start)
                given = BigDecimal(s.substring(start, i))
            }

            var raw = given

            if (i < s.length && s[i] == '^') {
                i++
                val deg = factor()

                // Only whole exponents are allowed.
                if (deg.first.signum() != 0 && deg.first.stripTrailingZeros().scale() > 0) {
                    require(false)
                }

                if (deg.first.abs() > BigDecimal(400)) {
                    require(false)
                }

                // The whole-number and ±400 checks above keep this conversion exact and pow
                // bounded.
                val degree = deg.first.toInt()

                raw = if (degree < 0) {
                    // 2^-2 gives 0.25, to 10 decimals; a zero base with a negative exponent throws
                    // ArithmeticException.
                    BigDecimal.ONE.divide(given.pow(-degree), 10, RoundingMode.HALF_UP)
                } else {
                    given.pow(degree)
                }
            }

            if (i < s.length && s[i] == '%') {
                // The percent sign scales by a hundred and flags the result, so 10% becomes 0.10
                // marked as a percent.
                i++
                return raw.movePointLeft(2) to true
            }

            return raw to false
        }

        // Newton iterations starting from the double square root.
        private fun root(x: BigDecimal): BigDecimal {
            // Zero returns early because the Newton step divides by r.
            if (x.signum() == 0) return BigDecimal.ZERO
            val mc = MathContext(50)
            // The double seed is refined by 8 steps at 50 digits, then rounded to 10 decimals.
            var r = BigDecimal(Math.sqrt(x.toDouble()), mc)
            repeat(8) {
                r = r.add(x.divide(r, mc)).divide(BigDecimal(2), mc)
            }
            return r.setScale(10, RoundingMode.HALF_UP).stripTrailingZeros()
        }
    }
}
