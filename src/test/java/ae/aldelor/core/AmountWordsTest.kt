/*
 * Checks the converter that spells amounts in English and Arabic words. It covers the ordered
 * money list and its groups, the wording of whole and fractional parts for each currency or unit,
 * the accepted range, rounding to the minor unit, and the cheque wording around the phrase. Each
 * helper parses a decimal string into a BigDecimal and defaults to the first list entry, so most
 * cases read in dirhams.
 */
package ae.aldelor.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.math.BigDecimal

class AmountWordsTest {
    /**
     * Throws NoSuchElementException when no entry has that code, so a renamed code fails at the
     * lookup rather than at an assertion.
     */
    private fun money(code: String) = AmountWords.currencies.first { it.code == code }
    private val aed = AmountWords.currencies[0]
    private fun en(s: String, m: AmountWords.Money = aed, cheque: Boolean = false) = AmountWords.english(BigDecimal(s), m, cheque)
    private fun ar(s: String, m: AmountWords.Money = aed, cheque: Boolean = false) = AmountWords.arabic(BigDecimal(s), m, cheque)

    @Test
    fun listsStartWithTheDirhamAndGroupEveryEntry() {
        assertEquals("AED", aed.code)
        assertEquals(AmountWords.Kind.CURRENCY, aed.kind)
        assertEquals("", AmountWords.groups[0])
        assertEquals(true, AmountWords.currencies.all { it.group in AmountWords.groups })
        assertEquals(AmountWords.Kind.UNIT, money("KG").kind)
    }

    @Test
    fun englishWords() {
        assertEquals("Zero dirhams", en("0"))
        assertEquals("One dirham", en("1"))
        assertEquals("Thirteen dirhams", en("13"))
        assertEquals("Nineteen dirhams and eleven fils", en("19.11"))
        assertEquals("Forty-two dirhams", en("42"))
        assertEquals("Three hundred dirhams", en("300"))
        assertEquals("One hundred fifteen dirhams", en("115"))
        assertEquals("Twenty-one thousand five dirhams", en("21005"))
        assertEquals("Two million dirhams", en("2000000"))
        assertEquals("Fifty fils", en("0.5"))
        assertEquals("One dollar and one cent", en("1.01", money("USD")))
        // The fraction follows each money's own minor unit: 2.125 kilograms leaves 125 grams, on
        // three places, and 3.5 dinars gives 500 fils. For dirhams, 0.5 is read as fifty against a
        // hundred.
        assertEquals("Two kilograms and one hundred twenty-five grams", en("2.125", money("KG")))
        assertEquals("Three dinars and five hundred fils", en("3.5", money("KWD")))
    }

    @Test
    fun rangeAndRounding() {
        assertEquals(
            "Nine hundred ninety-nine billion nine hundred ninety-nine million nine hundred ninety-nine thousand " +
                "nine hundred ninety-nine dirhams and ninety-nine fils",
            en("999999999999.99"),
        )
        // Twelve integer digits is the ceiling, so one trillion gives null. So does a value whose
        // third decimal rounds it up to one trillion. A negative amount is refused as well.
        assertNull(en("1000000000000"))
        assertNull(en("999999999999.999"))
        assertNull(ar("-1"))
        assertEquals("One dirham", en("0.999"))   // rounded to whole fils
    }

    @Test
    fun chequeWording() {
        assertEquals("One thousand two hundred fifty dirhams and fifty fils only", en("1250.50", cheque = true))
        assertEquals("فقط ألف ومائتان وخمسون درهماً وخمسون فلساً لا غير", ar("1250.50", cheque = true))
    }

    @Test
    fun arabicWords() {
        assertEquals("صفر درهم", ar("0"))
        assertEquals("درهم واحد", ar("1"))
        assertEquals("درهمان", ar("2"))
        assertEquals("ثلاثة دراهم", ar("3"))
        assertEquals("ثلاثة عشر درهماً", ar("13"))
        assertEquals("واحد وعشرون درهماً", ar("21"))
        assertEquals("مائة وخمسة عشر درهماً", ar("115"))
        assertEquals("ألفان وثلاثمائة درهم", ar("2300"))
        assertEquals("خمسة آلاف درهم", ar("5000"))
        assertEquals("مليون درهم", ar("1000000"))
        assertEquals("خمسون فلساً", ar("0.5"))
    }
}
