package ae.aldelor.core

import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeParseException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns the replies of the two rate providers into [RateTable]s. Every table
 * lists each quoted currency once, under its upper-cased code, with the base
 * itself at 1.
 *
 * Parsing never throws: a reply with nothing usable in it comes back `null`.
 */
object RateParser {

    private const val OPEN_ER_API = "open.er-api.com"
    private const val CURRENCY_API = "currency-api"

    fun parseOpenErApi(json: String): RateTable? {
        val body = objectOrNull(json) ?: return null
        // The "result" field must be exactly the string "success"; any other value, or a missing
        // field, rejects the whole reply.
        if (body.opt("result") != "success") return null

        val base = (body.opt("base_code") as? String)?.trim()?.uppercase(Locale.ROOT)
        if (base.isNullOrEmpty()) return null

        val rates = decimals(body.optJSONObject("rates"), base) ?: return null
        return RateTable(
            base = base,
            rates = rates,
            fetchedAt = nowInSeconds(),
            updatedAt = epochSeconds(body, "time_last_update_unix"),
            source = OPEN_ER_API
        )
    }

    /**
     * The rates sit under the lowercase code of [base]; the table is keyed by
     * its upper-cased form.
     */
    fun parseCurrencyApi(json: String, base: String): RateTable? {
        val body = objectOrNull(json) ?: return null
        val quoted = base.trim().uppercase(Locale.ROOT)
        if (quoted.isEmpty()) return null

        // Looks up the rates under the lowercase code, so base "EUR" reads the object named "eur".
        val rates = decimals(body.optJSONObject(quoted.lowercase(Locale.ROOT)), quoted)
            ?: return null
        return RateTable(
            base = quoted,
            rates = rates,
            fetchedAt = nowInSeconds(),
            updatedAt = dayStart(body, "date"),
            source = CURRENCY_API
        )
    }

    /**
     * Malformed text, or JSON whose top level is not an object, yields null instead of an
     * exception.
     */
    private fun objectOrNull(json: String): JSONObject? = try {
        JSONObject(json)
    } catch (_: JSONException) {
        null
    }

    /**
     * The quotes in [source] as decimals, keyed by upper-cased code, plus [base]
     * at 1. Numeric strings are read as numbers; booleans, nested objects and
     * arrays, and anything non-numeric are dropped.
     */
    private fun decimals(source: JSONObject?, base: String): Map<String, BigDecimal>? {
        source ?: return null
        // An empty rates object counts as unusable, not as a table holding only the base.
        if (source.length() == 0) return null

        val quotes = LinkedHashMap<String, BigDecimal>(source.length() + 1)
        for (key in source.keys()) {
            val value = decimal(source, key) ?: continue
            // Codes differing only in case collapse into one entry, and the last one iterated
            // wins.
            quotes[key.trim().uppercase(Locale.ROOT)] = value
        }
        // Checked before the base is added, so a reply whose quotes are all unreadable still
        // yields null.
        if (quotes.isEmpty()) return null

        // The base is always worth exactly one of itself.
        quotes[base] = BigDecimal.ONE
        return quotes
    }

    private fun decimal(source: JSONObject, key: String): BigDecimal? {
        val value = source.opt(key) ?: return null
        if (value is Boolean || value is JSONObject || value is JSONArray) return null
        return try {
            // Going through the text keeps the decimal digits as written. "NaN" or "Infinity" fail
            // to parse and are dropped.
            BigDecimal(value.toString().trim())
        } catch (_: NumberFormatException) {
            null
        }
    }

    /**
     * Accepts a number or a numeric string. A fractional value is truncated, and zero or negative
     * yields null.
     */
    private fun epochSeconds(source: JSONObject, key: String): Long? =
        when (val value = source.opt(key)) {
            is Number -> value.toLong()
            is String -> value.trim().toLongOrNull()
            else -> null
        }?.takeIf { it > 0 }

    /** Start of the provider's ISO date in UTC, as epoch seconds. */
    private fun dayStart(source: JSONObject, key: String): Long? {
        val day = (source.opt(key) as? String)?.trim() ?: return null
        return try {
            // Only yyyy-MM-dd is accepted; any other form yields null.
            LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toEpochSecond()
        } catch (_: DateTimeParseException) {
            null
        }
    }
}
