package ae.aldelor.core

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches a translation and parses it. The typed text is sent to the translator and the
 * reply comes back.
 */
class TranslationService {

    /** Translate [text] from [from] to [to], off the main thread. */
    suspend fun translate(text: String, from: String, to: String): TranslationResult = withContext(Dispatchers.IO) {
        val clean = text.trim()
        // Whitespace-only input fails here without making any network request.
        if (clean.isEmpty()) return@withContext TranslationResult.Failed("Nothing to translate.")
        if (from == to) {
            return@withContext TranslationResult.Failed(
                "Both sides are ${Translate.name(to)} — pick a different language to translate into."
            )
        }

        // Primary: the free endpoint behind Google Translate.
        fetch(googleAddress(clean, from, to))?.let { body ->
            TranslationParser.parseGoogle(body)?.let { return@withContext it }
        }
        // Fallback: MyMemory, which only runs when the user picked a source rather than detect.
        if (from != Translate.detect.code) {
            // MyMemory needs an explicit source language, so it is tried only when one was chosen.
            fetch(myMemoryAddress(clean, from, to))?.let { body ->
                TranslationParser.parseMyMemory(body)?.let { return@withContext it }
            }
        }
        // The hint to pick a source language appears only when detect was used, because only then
        // was the fallback skipped.
        TranslationResult.Failed(
            if (from == Translate.detect.code)
                "No translator answered. Check the connection, or choose the language you are " +
                    "translating from and try again."
            else
                "No translator answered. Check the connection and try again."
        )
    }

    /** Google Translate's free web endpoint. */
    fun googleAddress(text: String, from: String, to: String): String =
        "${System.getProperty("aldelor.translate.url", "https://translate.googleapis.com")}/translate_a/single" +
            "?client=gtx&sl=${encode(from)}&tl=${encode(to)}&dt=t&q=${encode(text)}"

    /** MyMemory's endpoint, which takes the pair as "source|target". */
    fun myMemoryAddress(text: String, from: String, to: String): String =
        "${System.getProperty("aldelor.translate.fallback.url", "https://api.mymemory.translated.net")}/get" +
            "?q=${encode(text)}&langpair=${encode(from)}%7C${encode(to)}"

    /**
     * URLEncoder uses form encoding: spaces become "+" and "|" would become %7C, so MyMemory's
     * separator is written already encoded.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** GET [address] and return the body, or null on a network or HTTP failure. */
    internal fun fetch(address: String): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(address).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "AldeLor/1.0")
            // A non-2xx status yields null so translate falls through to the next translator.
            if (connection.responseCode !in 200..299) null
            else connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: CancellationException) {
            // Cancellation is passed up unchanged so the calling coroutine stops rather than
            // getting a null body.
            throw e
        } catch (_: IOException) {
            null
        } finally {
            // Runs on every path; connection is still null if the URL or openConnection threw.
            connection?.disconnect()
        }
    }

    private companion object {
        /**
         * Milliseconds, applied separately to connect and read, so one fetch can take about 20 s.
         */
        const val TIMEOUT = 10_000
    }
}
