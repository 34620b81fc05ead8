package ae.aldelor.core

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The keypad's calculator: a recalled or pasted number is the right side of a pending sum. */
class CalculatorTest {
    @Test
    fun recalledAndPastedNumbersChain() {
        val calc = Calculator()
        calc.digit(5); calc.memoryAdd(); calc.clearAll()
        calc.digit(1); calc.digit(0); calc.operation(Calculator.Operation.ADD)
        calc.memoryRecall(); calc.operation(Calculator.Operation.ADD)
        assertEquals(0, BigDecimal(15).compareTo(calc.value))   // 10 + 5, not the 10 lost
        assertTrue(calc.paste("2"))
        calc.equals()
        assertEquals(0, BigDecimal(17).compareTo(calc.value))
    }
}
