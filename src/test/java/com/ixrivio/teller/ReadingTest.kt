package com.ixrivio.teller

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

/** The teller's reading rules, through Numbers.read. */
class ReadingTest {
    private fun on(r: Reading) = r.items.filter { it.on }.map { it.value.stripTrailingZeros().toPlainString() }
    private fun same(expected: String, actual: BigDecimal) = assertEquals(0, BigDecimal(expected).compareTo(actual))

    @Test fun digitsSeparatorsAndArabicDigits() {
        val r = Numbers.read("Coffee 12.50 USD, lunch $1,250.75")
        assertEquals(listOf("12.5", "1250.75"), on(r))
        assertEquals("USD", r.currency)
        same("1263.25", r.moneyIn)
        val ar = Numbers.read("دفعت ٢٥٠ درهم و ١٠٠ درهم")
        assertEquals(listOf("250", "100"), on(ar))
        assertEquals("AED", ar.currency)
        same("350", ar.moneyOut)
    }

    @Test fun numberWordsInEnglishAndArabic() {
        val en = Numbers.read("fifty dollars and twenty dollars")
        assertEquals(listOf("50", "20"), on(en))
        assertEquals("fifty", en.items[0].span)
        val ar = Numbers.read("ثلاثة آلاف وخمسمية جنيه")
        assertEquals(listOf("3500"), on(ar))
        assertEquals("EGP", ar.currency)
        assertEquals(listOf("50", "20"), on(Numbers.read("خمسين دينار وعشرين دينار")))
    }

    @Test fun currenciesCoinsAndLists() {
        val coins = Numbers.read("5 dollars and 50 cents")
        assertEquals(listOf("5.5"), on(coins))
        assertEquals("USD", coins.items[0].currency)
        assertEquals(listOf("1.5"), on(Numbers.read("a dollar and a half")))
        // a figure with no currency beside money is no amount
        val list = Numbers.read("Coffee 5 dollars, tea 3")
        assertEquals(listOf("5"), on(list))
        assertEquals(Skip.NOT_MONEY, list.items[1].skip)
    }

    @Test fun moneyInOutAndLeft() {
        val r = Numbers.read("I had 500 dollars, spent 200 dollars, 300 dollars left")
        assertEquals(listOf(Flow.NONE, Flow.OUT), r.items.filter { it.on }.map { it.flow })
        assertEquals(Skip.LEFT, r.items[2].skip)
        assertTrue(r.hasFlow)
        same("300", r.moneyIn - r.moneyOut)
    }

    @Test fun percentAndVat() {
        val en = Numbers.read("The bill is 300 dollars plus 15% VAT")
        same("15", en.percent!!)
        assertEquals(listOf("300"), on(en))
        assertEquals(Skip.PERCENT, en.items[1].skip)
        val ar = Numbers.read("السعر 200 ريال مع ضريبة 15%")
        same("15", ar.percent!!)
        assertEquals(listOf("200"), on(ar))
        assertEquals("SAR", ar.currency)
    }

    @Test fun purchaseAndChangeLeft() {
        for (t in listOf(
            "I had 100 dollars and bought 2 books for 30 dollars. How much is left?",
            "كان معي 100 ريال، اشتريت كتاب بـ 30 ريال، كم باقي؟",
        )) {
            val r = Numbers.read(t)
            assertTrue(t, r.hasFlow)
            same("70", r.moneyIn - r.moneyOut)
        }
        val each = Numbers.read("I bought 3 pens for 2 dollars each")
        assertEquals(listOf("6"), on(each))
        assertEquals("3 × 2 = 6", each.items.first { it.on }.explain)
    }

    @Test fun sumsSkipsAndNoNumbers() {
        same("90", Numbers.read("50+20*2").equation!!)
        same("10", Numbers.read("20 في المية من 50").equation!!)
        val skips = Numbers.read("call me on 0501234567 at 10:30 on 12/05/2024")
        assertFalse(skips.items.any { it.on })
        assertEquals(Skip.PHONE, skips.items[0].skip)
        for (t in listOf("hello there, nothing here", "")) {
            val r = Numbers.read(t)
            assertTrue(r.items.isEmpty())
            assertNull(r.currency)
        }
    }
}
