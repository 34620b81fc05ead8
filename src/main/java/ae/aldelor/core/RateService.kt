/*
 * Checks and normalises the requested code, then runs the requests on the IO dispatcher and walks
 * the providers list in order. For each provider it builds a URL, makes a blocking GET through
 * body and hands the reply to that provider's parser. The first table whose base matches is
 * written to store before being returned. Each network or parse failure is only noted, and once
 * every provider has been tried, fallBack reads the saved table from the same store.
 */
package ae.aldelor.core

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches and caches the rate tables behind the currency converter.
 *
 * Two keyless providers are tried in order; the first table that matches the
 * requested base is saved and returned. If none works, the saved table for that
 * base is returned with a warning attached, or a failure if nothing is saved.
 */
class RateService(private val store: Store) {

    fun cached(base: String): RateTable? = store.rateTable(base)

    /**
     * The IO dispatcher is needed because body blocks on HttpURLConnection while it connects and
     * reads.
     */
    suspend fun refresh(base: String): RateResult = withContext(Dispatchers.IO) {
        val quoted = base.trim().uppercase(Locale.ROOT)
        // " usd " becomes "USD" and passes; "US1" or "€" fail, and the message quotes the input as
        // typed.
        if (quoted.isEmpty() || !quoted.all { it in 'A'..'Z' }) {
            return@withContext fallBack(quoted, "$base is not a currency code.")
        }

        // Only the first failure is kept, so a later provider's error never replaces the reason
        // the preferred provider failed.
        var cause: String? = null
        for (provider in providers) {
            val json = try {
                body(provider.address(quoted))
            } catch (e: CancellationException) {
                throw e
            } catch (exception: Exception) {
                if (cause == null) cause = describe(exception)
                continue
            }
            val table = provider.parse(json, quoted)

            // A reply quoting some other base, such as base_code EUR when USD was asked for, is
            // treated as unusable and never saved.
            if (table != null && table.base == quoted) {
                store.saveRates(table)
                return@withContext RateResult.Fetched(table)
            }
            if (cause == null) cause = "${provider.label} has no rates for $quoted."
        }

        fallBack(quoted, cause ?: "Rates could not be updated.")
    }

    private fun fallBack(base: String, message: String): RateResult {
        val saved = store.rateTable(base) ?: return RateResult.Failed(message)
        // The age of the saved table is appended, so the message covers both the failure and how
        // stale the rates are.
        return RateResult.Cached(saved, "$message Showing the rates saved ${saved.ageDescription}.")
    }

    // ---- providers ----

    /** One rate source: its label, request address and reply parser. */
    private class Provider(
        val label: String,
        val address: (base: String) -> String,
        val parse: (json: String, base: String) -> RateTable?
    )

    /**
     * The base URLs are read from system properties on every request, so they can be changed
     * without rebuilding.
     */
    private val providers: List<Provider> = listOf(
        Provider(
            label = "open.er-api.com",
            address = { base -> "${System.getProperty("aldelor.rates.url", "https://open.er-api.com")}/v6/latest/$base" },
            parse = { json, _ -> RateParser.parseOpenErApi(json) }
        ),
        Provider(
            label = "currency-api",
            address = { base ->
                "${System.getProperty("aldelor.rates.fallback.url", "https://latest.currency-api.pages.dev")}/v1/currencies/" +
                    "${base.lowercase(Locale.ROOT)}.json"
            },
            parse = { json, base -> RateParser.parseCurrencyApi(json, base) }
        )
    )

    // ---- transport ----

    /**
     * A GET returning the body. Any status outside 200..299 and every
     * transport-level failure surfaces as an exception.
     */
    private fun body(address: String): String {
        val connection = URL(address).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = TIMEOUT
        connection.readTimeout = TIMEOUT
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("User-Agent", "AldeLor/1.0")
        try {
            // Reading responseCode is what sends the request.
            val status = connection.responseCode
            if (status !in 200..299) {
                connection.errorStream?.close()
                throw IOException("The rate service answered $status.")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs after the body is read and also after the exception above.
            connection.disconnect()
        }
    }

    /**
     * UnknownHostException, SocketTimeoutException and SSLException are all IOExceptions, so they
     * must come before the IOException branch.
     */
    private fun describe(exception: Exception): String = when (exception) {
        is UnknownHostException -> "No internet connection."
        is SocketTimeoutException -> "The rate service did not answer in time."
        is SSLException -> "The connection to the rate service was not secure."
        is IOException -> exception.message ?: "The rate service could not be reached."
        else -> "The rate service could not be reached."
    }

    private companion object {
        /**
         * In milliseconds, and used for both the connect timeout and the read timeout.
         */
        const val TIMEOUT = 12_000
    }
}
