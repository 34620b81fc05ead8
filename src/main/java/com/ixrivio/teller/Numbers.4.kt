package com.ixrivio.teller

import java.math.BigDecimal
import java.math.RoundingMode

/** Expression evaluation, percentage and change helpers, and the reading of numbers from text. */
object Numbers {

    private val currencyAlt: String = currencyNames.joinToString("|") { cw ->
        (cw.regexes + if (cw.code.all { it.isLetter() }) listOf(cw.code.lowercase()) else emptyList())
            .joinToString("|")
    }

    private val sumOnly: Regex
    private val spanRules: List<Pair<Regex, Skip>>
    private val number: Regex

    // Spoken sums read in words; those that finish with = read just the same.
    private fun sumSymbols(t0: String): String {
        var t = t0.trim().removeSuffix("=").trim()
        t = t.replace(Regex("(?<![\\p{L}])(?:$currencyAlt)(?![\\p{L}])", RegexOption.IGNORE_CASE), " ")
        t = t.replace('×', '*').replace('÷', '/').replace('∗', '*').replace('∕', '/').replace("**", "^")
        // a letter x next to digits, spaces or brackets on both sides is
        // multiplication in math talk.
        t = t.replace(Regex("(?<=[\\d)\\s])[xX](?=[\\s\\d(])"), "*")
        // Only a comma followed by exactly three digits is read as a
        // thousands group and dropped.
        t = t.replace(Regex("(?<=\\d),(?=\\d{3}(?!\\d))"), "").replace('\u00a0', ' ')
        return t
    }

    private fun equation(text: String): BigDecimal? {
        val n = sumSymbols(normalise(text))
        val o = sumOnly.matches(n)
        var r = if (o) n else {
            val spoken = SpokenSum.read(sumSymbols(normalise(Words.sumDigits(text)))).trim()
            if (Regex("^[\\d(√]").containsMatchIn(spoken)) spoken else null
        }
        if (r == null || !sumOnly.matches(r)) return null
        // An expression is an actual operation: a number, an operator, another
        // number. A bare "-5" matches the shape but is not a calculation.
        val hasOp = Regex("""\d[\s)%]*[+\-*/^][\s(√]*[\d(.√]|√\s*[\d(]""").containsMatchIn(r)
        if (!hasOp) return null
        // Spaces are removed only after the operator check, because that pattern relies on \s
        // between tokens.
        r = r.replace(" ", "")
        return runCatching { Calc(r).run() }.getOrNull()
    }

    /** Evaluate a bare arithmetic expression; null if it isn't one. */
    fun calc(expr: String): BigDecimal? {
        val n = normalise(expr).replace('×', '*').replace('÷', '/').replace('−', '-')
            .replace(",", "").replace(" ", "")
        // Only digits, dots, brackets, % and + - * / pass here, so ^ and √ are refused, unlike in
        // equation.
        if (n.isEmpty() || !n.matches(Regex("^[\\d.+\\-*/()%]+$"))) return null
        return runCatching { Calc(n).run() }.getOrNull()
    }

    fun percentOf(total: BigDecimal, rate: BigDecimal): BigDecimal =
        total.multiply(rate).divide(BigDecimal(100))

    fun whatPercent(a: BigDecimal, b: BigDecimal): BigDecimal? =
        if (b.signum() == 0) null else a.multiply(BigDecimal(100)).divide(b, 10, RoundingMode.HALF_UP)

    fun change(a: BigDecimal, b: BigDecimal): BigDecimal? =
        if (a.signum() == 0) null else (b - a).multiply(BigDecimal(100)).divide(a, 10, RoundingMode.HALF_UP)

    /** The trimmed line of text that holds the range from start to end. */
    fun lineAround(t: String, start: Int, end: Int): String {
        // The search starts at start - 1 so a newline sitting at start is not taken as the end of
        // the previous line. When start is 0, no newline is found and the line begins at 0.
        val from = t.lastIndexOf('\n', (start - 1)).let { if (it < 0) 0 else it + 1 }
        val to = t.indexOf('\n', end).let { if (it < 0) t.length else it }
        return t.substring(from, to).trim()
    }

    /** Parse a normalised number token into a value, or null. */
    internal fun parseValue(raw: String): BigDecimal? = runCatching {
        // Only the shape 1.234,56 is read the European way; anything else
        // drops commas, apostrophes and no-break spaces.
        val clean = when {
            // Only this shape is read the European way, so "1.234,56" becomes 1234.56. "1,234.56"
            // takes the other branch and becomes 1234.56 too.
            raw.matches(Regex("^\\d{1,3}(?:\\.\\d{3})+,\\d{1,2}$")) -> raw.replace(".", "").replace(',', '.')
            else -> raw.replace(",", "").replace("'", "").replace("\u00a0", "")
        }
        BigDecimal(clean)
    }.getOrNull()

    /** Read a block of text and return every number found. */
    fun read(text: String): Reading {
        val reading = readText(text)
        // Tag each figure with the span in which it sits, when there is one.
        val spans = Words.spans(text)
        if (spans.isEmpty()) return reading
        return reading.copy(items = reading.items.map { f ->
            val span = spans.firstOrNull { f.start in it.first until it.second }
            // The span is stretched to the figure's end when the figure runs past it, so the
            // tagged text always covers the whole figure.
            if (span != null) f.copy(span = text.substring(span.first, maxOf(f.end, span.second)), spanStart = span.first, spanEnd = maxOf(f.end, span.second)) else f
        })
    }

    private fun readText(text: String): Reading {
        val t = normalise(text)
        // First pass: identify what each span IS, so the number pass can skip it.
        val skip = arrayOfNulls<Skip>(t.length)
        for ((re, kind) in spanRules) {
            re.findAll(t).forEach { m ->
                // A phone needs at least nine digits and a leading +, 0 or (, so product codes are not taken for phones.
                if (kind == Skip.PHONE) {
                    val digits = m.value.count { it.isDigit() }
                    if (digits < 9 || (!m.value.trimStart().startsWith("+") && !m.value.trimStart().startsWith("0") && !m.value.trimStart().startsWith("("))) return@forEach
                }
                // The first rule to claim a character keeps it, so the order of spanRules sets
                // which kind wins where matches overlap.
                for (i in m.range) if (skip[i] == null) skip[i] = kind
            }
        }
        // A worded problem or a payment is read first.
        val problem = Problems.solve(t)
        val paidProblem = Problems.paid(t, problem)
        if (problem != null || paidProblem != null) {
            // When problemReading gives null, the net and plain steps below are skipped because a
            // problem was found, and the text falls through to the arithmetic reading.
            problemReading(text, t, problem, paidProblem, plainReading(text, t, skip))?.let { return it }
        }
        // Otherwise a net reading, when there is one.
        if (problem == null && paidProblem == null) netReading(text, t, plainReading(text, t, skip))?.let { return it }
        // Text that does not look like a problem gets the plain reading.
        val isPlain = problem == null && paidProblem == null && !Problems.looksLike(t)
        if (isPlain) {
            val attempt = plainReading(text, t, skip)
            restReading(t, attempt)?.let { return it }
            return attempt
        }
        // Everything else is read as arithmetic.
        val items = number.findAll(t).mapNotNull { readTextItem(text, it) }.toList()
        return Reading(items, null, isArithmetic = true)
    }
}
