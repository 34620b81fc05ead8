package ae.aldelor.core

import java.math.BigDecimal

/**
 * The whole calculating engine, with no ties to Android.
 *
 * The screen is a small hand-written interpreter of what the user has typed rather than Android's
 * expression evaluator. That keeps every effect of a key press predictable.
 */
class Calculator {

    enum class Operation(val symbol: String) {
        ADD("+"),
        SUBTRACT("−"),
        MULTIPLY("×"),
        DIVIDE("÷");

        /** Under the percent key these take a percentage of the running total, rather than of the number alone. */
        val isAdditive: Boolean
            get() = this == ADD || this == SUBTRACT
    }

    /** One finished calculation, with the expression as shown on the tape, e.g. "100 + 25". */
    data class TapeEntry(
        val id: Int,
        val expression: String,
        val result: BigDecimal,
    ) {
        val resultText: String get() = format(result)
    }

    companion object {
        /** Most digits that can be typed into one number. */
        const val maxDigits = 15

        /** Places shown at most. */
        const val displayPlaces = 10

        private const val TAPE_LIMIT = 40

        private const val DIVIDE_BY_ZERO = "Cannot divide by zero"
        private const val NOT_A_NUMBER = "Not a number"

        // Upper bound on Newton iterations for the square root; it usually converges much sooner.
        private const val NEWTON_STEPS = 60

        private val HUNDRED = BigDecimal(100)
        private val TWO = BigDecimal(2)

        /** Applies a two-number operation; null when dividing by zero. */
        internal fun apply(lhs: BigDecimal, op: Operation, rhs: BigDecimal): BigDecimal? = when (op) {
            Operation.ADD -> lhs + rhs
            Operation.SUBTRACT -> lhs - rhs
            Operation.MULTIPLY -> lhs * rhs
            Operation.DIVIDE -> Num.divide(lhs, rhs)
        }

        fun format(value: BigDecimal): String = Num.string(value, displayPlaces)

        /**
         * Put thousands separators in what the user has typed, without rewriting anything they typed.
         *
         * A point with no digits after it yet, trailing zeros and a lone minus sign are kept as typed.
         */
        fun formatTyped(raw: String): String {
            val negative = raw.startsWith("-")
            val body = if (negative) raw.substring(1) else raw
            // With limit 2, only the first point splits the text, and the fraction is kept as
            // typed.
            val parts = body.split(".", limit = 2)
            val grouped = group(parts.first())
            val sign = if (negative) "-" else ""
            // Checking for the point itself keeps a trailing point: "1234." shows as "1,234.".
            val fraction = if (body.contains(".")) "." + parts.getOrElse(1) { "" } else ""
            return sign + grouped + fraction
        }

        private fun group(digits: String): String {
            if (digits.length <= 3) return digits
            val out = StringBuilder()
            for ((index, ch) in digits.reversed().withIndex()) {
                // Commas go in every three digits counted from the right. "1234567" becomes
                // "1,234,567".
                if (index > 0 && index % 3 == 0) out.append(',')
                out.append(ch)
            }
            return out.reverse().toString()
        }
    }

    // The number on display, held exactly rather than as a double (see Num).
    private var current: BigDecimal = BigDecimal.ZERO

    // The number being typed, exactly as shown. Empty means current holds the finished value.
    // Kept as text because BigDecimal has no record of a point that has not had its digits yet.
    private var typed: String = ""

    // After = or a finished operation, the next digit starts a new number instead of appending.
    private var startNewEntry = true

    // The left side of a pending two-number operation (the 100 of 100 + 25).
    private var stored: BigDecimal? = null
    private var pending: Operation? = null
    private var expressionSoFar: String = ""

    // What repeated "=" presses apply. Kept separately from pending, which is cleared as soon as = lands.
    private var repeatOperation: Operation? = null
    private var repeatOperand: BigDecimal? = null

    var error: String? = null
        private set

    // MR/M+/M−/MC works on this; clearing the display does not touch it.
    var memory: BigDecimal = BigDecimal.ZERO
        private set

    private val entries = mutableListOf<TapeEntry>()
    private var tapeCounter = 0

    /** Newest first. */
    val tape: List<TapeEntry> get() = entries

    val hasError get() = error != null

    // True when memory holds a nonzero value.
    val hasMemory: Boolean get() = memory.signum() != 0

    /** The number being shown. */
    val value: BigDecimal get() = if (typed.isEmpty()) current else Num.parse(typed) ?: BigDecimal.ZERO

    /** What the main display line shows. */
    val display: String
        get() = error ?: if (typed.isEmpty()) format(current) else formatTyped(typed)

    /** The small line above the display: the calculation the user has entered so far. */
    val expression: String
        get() = when {
            error != null -> ""
            // While waiting for the right side, the line shows the left side and operator, for
            // example "100 +".
            stored != null && pending != null -> "${format(stored!!)} ${pending!!.symbol}"
            else -> expressionSoFar
        }

    /** Nothing on display, nothing typed, nothing pending and no error. */
    val isClear: Boolean
        get() = current.signum() == 0 && typed.isEmpty() && stored == null && pending == null && error == null

    // ── Digits ───────────────────────────────────────────────────────────────────────────────────

    fun digit(d: Int) {
        if (d !in 0..9) return
        // A digit pressed while an error shows starts again from a clear state.
        if (error != null) clearAll()
        if (startNewEntry) {
            typed = ""
            startNewEntry = false
        }
        // A leading zero overtypes the zero on display rather than growing "007".
        if (typed == "0") typed = ""
        // A lone negative zero keeps its sign but loses the zero, so typing 5 gives "-5".
        if (typed == "-0") typed = "-"
        // Only digits count toward the limit, so a minus sign or point does not use one up.
        if (typed.count { it in '0'..'9' } >= maxDigits) return
        typed += d
    }

    fun decimalPoint() {
        if (error != null) clearAll()
        if (startNewEntry) {
            // A point that starts a new number is shown as "0.".
            typed = "0"
            startNewEntry = false
        }
        if (typed.isEmpty()) typed = "0"
        if (typed == "-") typed = "-0"
        if (typed.contains(".")) return
        typed += "."
    }

    /** The ±  key. It has to work on a number that is not yet finished, which is why it is here rather than in Num. */
    fun toggleSign() {
        if (error != null) return
        if (typed.isEmpty()) {
            // With nothing typed, ± negates the finished result in place.
            current = current.negate()
        } else if (typed.startsWith("-")) {
            typed = typed.substring(1)
        } else {
            typed = "-$typed"
        }
    }

    /** The ⌫ key. Removes the last typed character; with nothing typed, clears the shown result. */
    fun backspace() {
        // Backspace on an error clears everything, not just the message.
        if (error != null) {
            clearAll()
            return
        }
        if (typed.isEmpty()) {
            current = BigDecimal.ZERO
            startNewEntry = true
            return
        }
        typed = typed.dropLast(1)
        // Deleting the last digit of "-5" leaves a bare sign, which counts as nothing typed.
        if (typed == "-" || typed.isEmpty()) {
            typed = ""
            current = BigDecimal.ZERO
            startNewEntry = true
        }
    }

    /** The CE key: forget what is being typed, keep the running calculation. */
    fun clearEntry() {
        typed = ""
        current = BigDecimal.ZERO
        error = null
        startNewEntry = true
    }

    /** The C key: forget everything, including any pending operation. */
    fun clearAll() {
        current = BigDecimal.ZERO
        typed = ""
        stored = null
        pending = null
        repeatOperation = null
        repeatOperand = null
        error = null
        startNewEntry = true
        expressionSoFar = ""
    }

    fun clearTape() = entries.clear()

    // ── Operations ───────────────────────────────────────────────────────────────────────────────

    /** A two-number operation key: finishes any pending one first, then waits for the right side. */
    fun operation(op: Operation) {
        if (error != null) return
        // An operation key pressed again before any new number only swaps the operator. Chaining
        // needs a number entered since the last key, so 2 + 3 × settles 2 + 3 first.
        if (pending != null && !startNewEntry) {
            performPending(value)
            // On division by zero, pending and stored are left as they were, and the error blocks
            // further keys.
            if (error != null) return
        } else {
            stored = value
        }
        // After chaining, the display shows the running total, for example 5 in 2 + 3 ×.
        current = stored ?: value
        pending = op
        typed = ""
        startNewEntry = true
    }

    /** The = key. Pressed again with nothing pending, it repeats the last operation on the result. */
    fun equals() {
        if (error != null) return
        // Local copies let the compiler smart-cast the nullable fields.
        val pending = this.pending
        val stored = this.stored
        val repeatOperation = this.repeatOperation
        val repeatOperand = this.repeatOperand
        if (pending != null && stored != null) {
            val rhs = value
            val text = "${format(stored)} ${pending.symbol} ${format(rhs)}"
            val result = apply(stored, pending, rhs)
            if (result == null) {
                error = DIVIDE_BY_ZERO
                typed = ""
                return
            }
            current = result
            // Saving the operator and right side makes = = repeat the step. 2 + 3 = = shows 5,
            // then 8.
            this.repeatOperation = pending
            this.repeatOperand = rhs
            this.pending = null
            this.stored = null
            record(text, result)
        } else if (repeatOperation != null && repeatOperand != null) {
            // A number typed after = becomes the new left side, and the same operator and operand
            // are applied to it.
            val lhs = value
            val text = "${format(lhs)} ${repeatOperation.symbol} ${format(repeatOperand)}"
            val result = apply(lhs, repeatOperation, repeatOperand)
            if (result == null) {
                error = DIVIDE_BY_ZERO
                typed = ""
                return
            }
            current = result
            record(text, result)
        } else {
            // With nothing pending and nothing to repeat, = only turns the typed text into the
            // finished value.
            current = value
        }
        typed = ""
        startNewEntry = true
        expressionSoFar = ""
    }

    /** The % key: a percentage of the running total after + or −, otherwise the number divided by 100. */
    fun percent() {
        if (error != null) return
        val number = value
        val pending = this.pending
        val stored = this.stored
        // After + or −, the percentage is taken of the stored total. 200 + 10 % shows 20, so =
        // then gives 220.
        val result = if (pending != null && stored != null && pending.isAdditive) {
            Num.divide(stored * number, HUNDRED) ?: BigDecimal.ZERO
        } else {
            Num.divide(number, HUNDRED) ?: BigDecimal.ZERO
        }
        current = result
        typed = ""
        // With no new entry started, the next operation key chains the pending operation using
        // this result.
        startNewEntry = false
    }

    // ── Memory ───────────────────────────────────────────────────────────────────────────────────

    fun memoryAdd() {
        if (error != null) return
        memory = memory.add(value)
    }

    fun memorySubtract() {
        if (error != null) return
        memory = memory.subtract(value)
    }

    fun memoryRecall() = load(memory)

    fun memoryClear() {
        memory = BigDecimal.ZERO
    }

    // ── One-number functions ─────────────────────────────────────────────────────────────────────

    fun squareRoot() {
        if (error != null) return
        val number = value
        val result = if (number.signum() < 0) null else root(number)
        if (result == null) {
            error = NOT_A_NUMBER
            typed = ""
            return
        }
        settle("√(${format(number)})", result)
    }

    fun square() {
        if (error != null) return
        val number = value
        val text = "${format(number)}²"
        settle(text, number * number)
    }

    fun reciprocal() {
        if (error != null) return
        val number = value
        val result = Num.divide(BigDecimal.ONE, number)
        if (result == null) {
            error = DIVIDE_BY_ZERO
            typed = ""
            return
        }
        settle("1/${format(number)}", result)
    }

    private fun settle(expression: String, result: BigDecimal) {
        current = result
        typed = ""
        // As with percent, the result counts as entered, so a following operation key chains with
        // it.
        startNewEntry = false
        record(expression, result)
    }

    // Newton's method, starting from a power of ten near the root's magnitude.
    private fun root(number: BigDecimal): BigDecimal? {
        if (number.signum() == 0) return BigDecimal.ZERO
        // The exponent is half the number of digits left of the point, rounded up. For 144,
        // precision 3 and scale 0 give (3 + 1) / 2 = 2, so the first guess is 100. For 0.25 it is
        // (0 + 1) / 2 = 0, so the first guess is 1.
        var guess = BigDecimal.ONE.scaleByPowerOfTen((number.precision() - number.scale() + 1) / 2)
        repeat(NEWTON_STEPS) {
            val quotient = Num.divide(number, guess) ?: return null
            val next = Num.divide(guess + quotient, TWO) ?: return null
            // compareTo ignores scale, so 12 and 12.0 count as the same guess here, where equals
            // would not.
            if (next.compareTo(guess) == 0) return next.stripTrailingZeros()
            guess = next
        }
        // If sixty steps pass without two equal guesses, the last guess is returned as the root.
        return guess.stripTrailingZeros()
    }

    private fun performPending(rhs: BigDecimal) {
        val pending = this.pending ?: return
        val stored = this.stored ?: return
        val text = "${format(stored)} ${pending.symbol} ${format(rhs)}"
        val result = apply(stored, pending, rhs)
        if (result == null) {
            error = DIVIDE_BY_ZERO
            typed = ""
            return
        }
        this.stored = result
        current = result
        this.pending = null
        record(text, result)
    }

    private fun record(expression: String, result: BigDecimal) {
        // The counter is never reset, so clearing the tape does not make ids repeat.
        tapeCounter++
        entries.add(0, TapeEntry(tapeCounter, expression, result))
        // The newest entry sits at index 0, so trimming from the end drops the oldest ones beyond
        // forty.
        while (entries.size > TAPE_LIMIT) {
            entries.removeAt(entries.size - 1)
        }
    }

    /** Loads a pasted number; false when the text is not one. */
    fun paste(text: String): Boolean {
        val number = Num.parse(text) ?: return false
        load(number)
        return true
    }

    fun load(value: BigDecimal) {
        // Loading clears any error but keeps a pending operation. As with percent, the loaded
        // number counts as entered, so a following operation key chains with it.
        error = null
        current = value
        typed = ""
        startNewEntry = false
    }
}
