package ae.aldelor.core

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Decimal arithmetic and formatting on [BigDecimal] values. */
object Num {

    /**
     * Thirty-four significant digits with HALF_UP, so 1 / 3 gives 0.3333… with 34 threes; divide
     * and negative powers use this.
     */
    private val DIVISION = MathContext(34, RoundingMode.HALF_UP)

    /** Fixed US symbols so formatted results never vary by device region. */
    private val POSIX = DecimalFormatSymbols(Locale.US)

    /**
     * Parses free-form numeric text. Decimal digits of any script are folded
     * to ASCII, minus-like dashes count as a minus sign, and accounting
     * negation `(…)` is accepted. When both `.` and `,` appear, the rightmost
     * one is the decimal point; a single `.` is a decimal point while several
     * dots group; a lone `,` is a decimal point unless it looks like thousands
     * grouping. Apostrophes and spaces are ignored as separators. Returns null
     * for anything that is not a number.
     */
    fun parse(raw: String?): BigDecimal? {
        if (raw == null) return null
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null
        // Minus-like dashes become the ASCII sign, then decimal digits of
        // other scripts fold to ASCII.
        val dashed = trimmed
            .replace('\u2212', '-')
            .replace('\u2013', '-')
            .replace('\u2014', '-')
        val folded = StringBuilder()
        for (c in dashed) {
            val digit = Character.digit(c, 10)
            // ASCII digits pass through unchanged, and other decimal digits such as Arabic-Indic
            // ones become their ASCII value.
            if (digit in 0..9 && (!Character.isDigit(c) || c >= '\u0080')) {
                folded.append(digit)
            } else {
                folded.append(c)
            }
        }
        val s = folded.toString()

        // Accounting negation: numeric content wrapped in parentheses.
        var body = s
        var negative = false
        // Needs more than two characters, so "()" is not a negation, while "(5)" gives -5.
        if (body.length > 2 && body.startsWith("(") && body.endsWith(")")) {
            body = body.substring(1, body.length - 1)
            negative = true
        }

        val cleaned = StringBuilder()
        for (c in body) {
            when {
                c in '0'..'9' -> cleaned.append(c)
                // Separators are kept only to choose the decimal point below. A sign is kept only
                // as the first kept character, so "$-5" gives -5 and "1-2" gives 12.
                c == '.' || c == ',' || c == '\'' || c == ' ' || c == '\u2009' -> cleaned.append(c)
                (c == '-' || c == '+') && cleaned.isEmpty() -> cleaned.append(c)
                else -> Unit  // currency symbols, letters, and the like
            }
        }
        // Outer spaces go, so "1,234 $" keeps a three-digit group after its comma.
        var token = cleaned.toString().trim()

        var sign = ""
        if (token.startsWith("-")) {
            sign = "-"; token = token.substring(1)
        } else if (token.startsWith("+")) {
            token = token.substring(1)
        }

        val lastDot = token.lastIndexOf('.')
        val lastComma = token.lastIndexOf(',')

        val decimal: Char?
        if (lastDot >= 0 && lastComma >= 0) {
            // Both present: the rightmost separator is the fraction point, the
            // other is grouping.
            decimal = if (lastDot > lastComma) '.' else ','
        } else if (lastDot >= 0 || lastComma >= 0) {
            decimal = if (lastDot >= 0) {
                val dotCount = token.count { it == '.' }
                // A single dot is always the decimal point, so "1.234" parses as 1.234, not 1234.
                if (dotCount > 1) {
                    null // dotted grouping: 1.234.567
                } else {
                    '.'
                }
            } else if (looksLikeGrouping(token, ',', lastComma)) {
                null // grouping: 1,234 / 1,234,567
            } else {
                ','
            }
        } else {
            decimal = null
        }

        val whole: String
        val frac: String
        if (decimal != null) {
            // Everything left of the decimal separator, then the fraction.
            val splitAt = token.lastIndexOf(decimal)
            whole = token.substring(0, splitAt)
            frac = token.substring(splitAt + 1)
        } else {
            // No decimal separator: any separators present are grouping.
            whole = token
            frac = ""
        }

        // Grouping marks, apostrophes and spaces are dropped here, so "1 234,5" gives 1234.5 and
        // "1'000" gives 1000.
        val wholeDigits = whole.filter { it in '0'..'9' }
        val fracDigits = frac.filter { it in '0'..'9' }
        // Input with no digits, such as "-" or ".", is not a number.
        if (wholeDigits.isEmpty() && fracDigits.isEmpty()) return null

        // A missing whole part becomes "0", so ".5" gives 0.5.
        val normalized = sign + (wholeDigits.ifEmpty { "0" }) +
            (if (fracDigits.isNotEmpty()) ".$fracDigits" else "")
        return try {
            var value = BigDecimal(normalized)
            if (negative) value = value.negate()
            value
        } catch (e: NumberFormatException) {
            null
        }
    }

    /**
     * Whether a comma-only string groups thousands (`1,234`, `1,234,567`)
     * rather than a decimal value (`1,5`, `1,50`). Repeated separators always
     * group; a last group of exactly three digits groups only where something
     * precedes the separator (`1,234` yes, `,234` no).
     */
    private fun looksLikeGrouping(token: String, separator: Char, lastIndex: Int): Boolean {
        if (token.count { it == separator } > 1) return true
        val tail = token.substring(lastIndex + 1)
        // ",234" stays a decimal (0.234) because nothing precedes the comma, and "1,50" is 1.50
        // because the tail has two digits.
        return tail.length == 3 && lastIndex > 0 && tail.all { it in '0'..'9' }
    }

    fun divide(a: BigDecimal, b: BigDecimal): BigDecimal? {
        // Trailing zeros are stripped, so 10 / 4 gives 2.5, and 200 / 2 gives 1E+2, whose toString
        // is in scientific form.
        if (b.signum() == 0) return null           // division by zero yields null
        return a.divide(b, DIVISION).stripTrailingZeros()
    }

    /**
     * setScale with HALF_UP, so 1.005 at two places gives 1.01, and a negative places value rounds
     * to tens or hundreds.
     */
    fun round(value: BigDecimal, places: Int, mode: RoundingMode = RoundingMode.HALF_UP): BigDecimal =
        value.setScale(places, mode)

    fun abs(value: BigDecimal): BigDecimal = value.abs()

    fun power(base: BigDecimal, exponent: Int): BigDecimal? {
        // BigDecimal.pow requires a non-negative Int exponent, so negative
        // exponents are computed as 1 / base^|exponent|.
        return if (exponent >= 0) {
            // An exponent of 0 gives 1 for every base, zero included. A zero base with a negative
            // exponent reaches divide and returns null.
            base.pow(exponent)
        } else {
            divide(BigDecimal.ONE, base.pow(-exponent))
        }
    }

    fun power(base: BigDecimal, exponent: Double): BigDecimal? {
        // A zero base also returns null. The calculation runs in double, so it keeps only about 16
        // significant digits before rounding to 12 places.
        if (base.toDouble() <= 0.0) return null     // no complex result
        val result = Math.pow(base.toDouble(), exponent)
        if (result.isInfinite() || result.isNaN()) return null
        return round(BigDecimal(result), 12)
    }

    fun double(value: BigDecimal): Double = value.toDouble()

    /** General formatting for calculator results. */
    fun string(value: BigDecimal, maxPlaces: Int = 6, grouping: Boolean = true): String {
        // Round to at most maxPlaces, then drop trailing zeros.
        val v = value.setScale(maxPlaces, RoundingMode.HALF_UP).stripTrailingZeros()
        // maximumFractionDigits overrides the pattern's ten places, so 1234.5 gives "1,234.5" with
        // the defaults.
        val fmt = DecimalFormat(if (grouping) "#,##0.##########" else "0.##########", POSIX)
        fmt.maximumFractionDigits = maxPlaces
        fmt.isGroupingUsed = grouping
        var text = fmt.format(v)
        // Normalize a "-0" result to "0".
        if (text == "-0") text = "0"
        return text
    }

    /**
     * Money amounts with a fixed number of decimal places and optional grouping
     * separators. Unlike [string], trailing zeros are preserved (e.g.
     * "1,234.50" rather than "1,234.5").
     */
    fun money(value: BigDecimal, places: Int = 2, grouping: Boolean = true): String {
        val v = value.setScale(places, RoundingMode.HALF_UP)
        val pattern = StringBuilder(if (grouping) "#,##0" else "0")
        if (places > 0) {
            pattern.append('.')
            repeat(places) { pattern.append('0') }
        }
        val fmt = DecimalFormat(pattern.toString(), POSIX)
        fmt.isGroupingUsed = grouping
        var text = fmt.format(v)
        // Keep the round-to-zero result positive so "-0.00" never appears.
        if (text == "-0.00") text = "0.00"
        return text
    }

    /** Percentage text: up to four decimal places by default, optionally with a "+" sign. */
    fun percent(value: BigDecimal, maxPlaces: Int = 4, signed: Boolean = false): String {
        val body = string(value, maxPlaces)
        // Only values above zero get "+". Zero gets no sign, and negatives keep their own "-".
        return (if (signed && value.signum() > 0) StringBuilder("+") else StringBuilder())
            .append(body)
            .append("%")
            .toString()
    }

    /** Integer formatting with thousands separators and no decimals. */
    fun int(value: Int): String =
        DecimalFormat("#,##0", POSIX).format(value)

    fun int(value: Long): String =
        DecimalFormat("#,##0", POSIX).format(value)
}
