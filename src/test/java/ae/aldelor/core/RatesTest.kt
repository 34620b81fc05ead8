/*
 * Tests rate tables: parsing each provider's JSON reply into a RateTable, converting through its
 * base, describing how old a fetch is, and saving a table in Store and reading it back. Store
 * needs a context, so the test runs under Robolectric.
 */
package ae.aldelor.core

import androidx.test.core.app.ApplicationProvider
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rates: both providers' replies, conversion, age, and the stored copy. */
@RunWith(RobolectricTestRunner::class)
class RatesTest {

    private fun same(expected: String, actual: BigDecimal?) =
        assertTrue("expected $expected, got $actual", actual != null && BigDecimal(expected).compareTo(actual) == 0)

    @Test
    fun openErApiReply() {
        // Codes are upper-cased and non-numeric entries are dropped, while quoted numbers are
        // kept. The base joins the table at rate 1.
        val t = RateParser.parseOpenErApi(
            """{"result":"success","base_code":"usd","time_last_update_unix":1700000000,
               "rates":{"AED":3.6725,"eur":"0.92","bad":true,"x":"n/a"}}""",
        )!!
        assertEquals("USD", t.base)
        assertEquals(setOf("AED", "EUR", "USD"), t.rates.keys)
        same("1", t.rate("usd"))
        assertEquals(1700000000L, t.updatedAt)
        assertTrue(t.fetchedAt > 1700000000L)
        // Conversion passes through the base: 100 × 3.6725 = 367.25, and 92 / 0.92 = 100. A code
        // missing from the table gives null.
        same("367.25", t.convert(BigDecimal(100), "USD", " aed"))
        same("100", t.convert(BigDecimal("92"), "EUR", "USD"))
        assertNull(t.convert(BigDecimal.ONE, "USD", "GBP"))
        // A failed result, an empty rate map or text that isn't JSON gives null.
        assertNull(RateParser.parseOpenErApi("""{"result":"error","base_code":"USD","rates":{"AED":3.6}}"""))
        assertNull(RateParser.parseOpenErApi("""{"result":"success","base_code":"USD","rates":{}}"""))
        assertNull(RateParser.parseOpenErApi("not json"))
    }

    @Test
    fun currencyApiReplyAndAge() {
        val t = RateParser.parseCurrencyApi("""{"date":"2024-03-01","eur":{"usd":1.08,"aed":"3.97"}}""", " eur")!!
        assertEquals("EUR", t.base)
        same("1.08", t.rate("USD"))
        // updatedAt is the reply's date at midnight UTC in epoch seconds. An unparsable date
        // leaves it null, and a reply keyed by another base gives no table.
        assertEquals(1709251200L, t.updatedAt)
        assertNull(RateParser.parseCurrencyApi("""{"date":"2024-03-01","usd":{"eur":0.9}}""", "EUR"))
        assertNull(RateParser.parseCurrencyApi("""{"date":"1 March","eur":{"usd":1.08}}""", "EUR")!!.updatedAt)

        val old = t.copy(fetchedAt = 1000)
        // Under a minute reads "just now", as does a time before the fetch.
        assertEquals("just now", old.describeAge(1059))
        assertEquals("2 minutes ago", old.describeAge(1150))
        assertEquals("1 hour ago", old.describeAge(1000 + 3600))
        assertEquals("3 days ago", old.describeAge(1000 + 3 * 86400))
        assertEquals("just now", old.describeAge(10))
        assertTrue(old.isStale())
    }

    @Test
    fun storedRatesKeepTheirDigits() {
        val store = Store(ApplicationProvider.getApplicationContext())
        val t = RateTable("usd", mapOf("AED" to BigDecimal("3.6725"), "JPY" to BigDecimal("1.5E+2")), 1000, null, "test")
        assertTrue(store.saveRates(t))
        // Saving again for the base replaces the whole table, so JPY is gone. The stored digits
        // keep their value, so 3.6730 comes back equal to 3.673.
        assertTrue(store.saveRates(t.copy(rates = mapOf("AED" to BigDecimal("3.6730")))))
        val back = store.rateTable(" USD")!!
        assertEquals(setOf("AED"), back.rates.keys)
        same("3.673", back.rates["AED"])
        assertNull(back.updatedAt)
        assertEquals("test", back.source)
        assertNull(store.rateTable("EUR"))
        store.close()
    }
}
