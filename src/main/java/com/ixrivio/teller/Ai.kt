package com.ixrivio.teller

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.IOException
import java.net.HttpRetryException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

/**
 * Hands the words of a question to Gemini and hands back the model's answer
 * as JSON text.
 *
 * One of these kinds of answer leaves this place:
 *  - [Answer.Steps]: the model replied with JSON.
 *  - [Answer.Failed] `"offline"`, `"unreachable"` or `"slow"`: the host did
 *    not answer.
 *  - [Answer.Failed] `"key"`, `"busy"` or `"error"`: asked and refused.
 *    Carries a short `detail` — Google's own complaint where there is one.
 *
 * Every request carries an explicit deadline.
 */
object Ai {

    const val GET_KEY = "https://aistudio.google.com/apikey"

    sealed class Answer {
        data class Steps(val json: String) : Answer()
        data class Failed(val why: String, val detail: String = "") : Answer()
    }

    /**
     * The models to ask, in order. A model that is busy or broken moves
     * the question to the next one.
     */
    private val MODELS = listOf(
        "gemini-3.5-flash-lite",
        "gemini-3.8-flash",
        "gemini-3.1-flash-lite",
        "gemini-3.6-flash",
        "gemini-flash-latest",
        "gemini-2.5-flash",
    )

    /** Gemini's base address: the setting aldelor.gemini.url, by default Google's own. */
    private fun base() = System.getProperty("aldelor.gemini.url", "https://generativelanguage.googleapis.com")

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun key(ctx: Context): String? =
        prefs(ctx).getString("gemini_key", null)?.takeIf { it.isNotBlank() }

    /** Save a key, or pass null/blank to forget it. */
    fun saveKey(ctx: Context, k: String?) {
        prefs(ctx).edit().apply {
            // A stored key is trimmed; blank input removes it, so key() never returns blank.
            if (k.isNullOrBlank()) remove("gemini_key") else putString("gemini_key", k.trim())
        }.apply()
    }

    /**
     * A shape check, not a validity check — only Google can say whether a
     * key works, and that answer costs a request.
     */
    fun looksLikeKey(k: String): Boolean =
        Regex("^[0-9A-Za-z._\\-]{30,}$").matches(k.trim())

    private val pool: java.util.concurrent.ExecutorService =
        java.util.concurrent.Executors.newCachedThreadPool()

    /**
     * Runs [work] on the connection from [open] on a pool thread, and leaves
     * it when [ms] have passed: the connection is closed under it and a
     * [SocketTimeoutException] is thrown.
     */
    private fun <T> within(
        ms: Long,
        work: (HttpURLConnection) -> T,
        open: () -> HttpURLConnection,
    ): T {
        val c = open()
        val task = pool.submit<T> { work(c) }
        try {
            // Waits at most ms; a worker failure comes back wrapped in ExecutionException.
            return task.get(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
        } catch (e: java.util.concurrent.TimeoutException) {
            // Closing the connection is what ends the socket call the
            // worker is sitting in; cancel alone does not reach it.
            runCatching { c.disconnect() }
            // Interrupts the worker if it is still running; the disconnect above is what frees a
            // blocked read.
            task.cancel(true)
            // Integer division: a 2500 ms limit reads "no answer in 2 s".
            throw SocketTimeoutException("no answer in ${ms / 1000} s")
        } catch (e: java.util.concurrent.ExecutionException) {
            // The called code's own failure is the answer to this call.
            throw (e.cause as? Exception ?: e)
        }
    }

    /**
     * One request under a whole-call deadline; [deadlineMs] is what is left
     * of the question.
     */
    private fun post(model: String, key: String, bearer: Boolean, body: String,
                     deadlineMs: Long): Reply =
        within(deadlineMs, { c -> send(c, key, bearer, body) }) {
            URL(base() + "/v1beta/models/$model:" +
                "generateContent").openConnection() as HttpURLConnection
        }

    private fun send(c: HttpURLConnection, key: String, bearer: Boolean,
                     body: String): Reply {
        c.requestMethod = "POST"
        // These bound each socket step; the whole call is bounded separately by the deadline
        // passed to within.
        c.connectTimeout = 10_000
        c.readTimeout = 40_000
        c.doOutput = true
        c.setRequestProperty("content-type", "application/json; charset=utf-8")
        c.setRequestProperty(
            if (bearer) "Authorization" else "x-goog-api-key",
            if (bearer) "Bearer $key" else key
        )
        // Writing the body is what opens the connection; connect failures surface here as
        // IOException.
        c.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val code = try {
            c.responseCode
        } catch (e: IOException) {
            // An authentication refusal can arrive raised rather than as a
            // status; it is taken as a 401.
            if ((e.message ?: "").contains("authentication", true) ||
                (e.message ?: "").contains("challenge", true))
                return Reply(401, "")
            throw e
        }
        // Either stream can be null; the text is then "".
        val text = (if (code in 200..299) c.inputStream else c.errorStream)
            ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        return Reply(code, text)
    }

    /** Appends a line to the trace of the last question, kept to 4000 characters. */
    fun noteAfter(ctx: Context, line: String) =
        prefs(ctx).edit().putString("ai_trace", (lastTrace(ctx) + line + "\n").takeLast(4000)).apply()


    fun lastTrace(ctx: Context): String =
        prefs(ctx).getString("ai_trace", "") ?: ""

    /**
     * Every question ends with a report: what the key looks like, whether
     * the host is reachable at all, what each model answered with (or how
     * the attempt was cut off), and what came of it. It is kept in
     * preferences, and each line is also passed to [progress] as it happens.
     */
    fun steps(
        ctx: Context, key: String, text: String,
        usable: (String) -> Boolean = { true },
        progress: (String) -> Unit = {},
    ): Answer {
        val t = StringBuilder()
        val t0 = System.currentTimeMillis()
        // Seconds since the question began, one decimal, with a US point: 1234 ms gives "1.2s ".
        fun note(s: String) { t.append(t0.let { (System.currentTimeMillis() - it) / 1000.0 }
            .let { "%.1fs ".format(java.util.Locale.US, it) }).append(s).append('\n'); progress(s) }

        // Only the first three characters and the length reach the trace.
        note("key: ${key.take(3)}… (${key.length} characters)")
        // HTTP status, or the failure name: separates "the host cannot be
        // reached" from a key problem and a refusal.
        val reach = try {
            // The outer 10 s covers connect plus read, each held to 8 s.
            within(10_000, { c ->
                c.connectTimeout = 8_000; c.readTimeout = 8_000
                // Only the status is wanted; the body is never read.
                c.responseCode.toString().also { c.disconnect() }
            }) {
                // The dollar is escaped so Kotlin sends a literal "$discovery" rather than
                // templating a variable.
                URL(base() + "/\$discovery/rest?version=v1beta")
                    .openConnection() as HttpURLConnection
            }
        } catch (e: Exception) {
            "${e.javaClass.simpleName}: ${e.message.orEmpty().take(120)}"
        }
        note("reach: $reach")

        // Any status at all, even 404, counts as reached; only a failure name (which contains
        // letters) counts as not reached.
        val reached = reach.all { it.isDigit() }
        val answer = ask(ctx, key, text, reached, usable) { note(it) }

        note("answer: ${when (answer) { is Answer.Steps -> "ok"; is Answer.Failed -> "${answer.why} ${answer.detail}" }}")
        // Replaces the previous trace rather than appending, keeping the first 4000 characters.
        prefs(ctx).edit().putString("ai_trace", t.toString().take(4000)).apply()
        return answer
    }

    private fun ask(
        ctx: Context, key: String, text: String, reached: Boolean,
        usable: (String) -> Boolean, note: (String) -> Unit,
    ): Answer {
        fun onError(e: Exception) = note("error: ${e.javaClass.simpleName}: ${e.message.orEmpty().take(160)}")

        return try {
            val prompt = ctx.assets.open("ai-prompt.txt")
                .bufferedReader(Charsets.UTF_8).use { it.readText() }
            val body = JSONObject()
                .put("systemInstruction",
                     JSONObject().put("parts", JSONArray().put(JSONObject().put("text", prompt))))
                .put("contents", JSONArray().put(JSONObject().put("role", "user")
                    .put("parts", JSONArray().put(JSONObject().put("text", text)))))
                .put("generationConfig", JSONObject()
                    .put("temperature", 0)
                    .put("responseMimeType", "application/json")
                    .put("responseSchema", JSONObject(SCHEMA)))
                .toString()

            // The same request without the answer shape.
            val plainBody = JSONObject(body).also {
                // The shape is removed from a freshly parsed copy; body keeps its responseSchema.
                it.getJSONObject("generationConfig").remove("responseSchema")
            }.toString()

            // One 90 s budget covers both rounds and every model.
            val deadline = System.currentTimeMillis() + 90_000
            val malformed = Regex(
                "API key not valid|API_KEY_INVALID|invalid authentication credentials",
                RegexOption.IGNORE_CASE
            )
            // Returned if no model gives anything better.
            var failure: Answer = Answer.Failed("error")
            var best: String? = null
            var busy = false          // some model in this round was busy
            var cleared = false       // Google has answered something other than a key refusal
            var bearerTried = false
            var shut = 0              // silences in a row
            var refused = 0           // answers the teller could not use
            var round = 0
            while (round < 2) {
                // A second round only when some model was busy.
                if (round == 1) {
                    if (!busy) break
                    // busy is cleared so the second round records its own busy models.
                    note("all busy: one more round in 3 s"); Thread.sleep(3_000)
                    busy = false
                }

                for (model in MODELS) {
                    if (System.currentTimeMillis() > deadline) {
                        note("out of time")
                        return best?.let { Answer.Steps(it) } ?: failure
                    }
                    // bearerTried doubles as the bearer flag, so once the sign-in token form has
                    // been tried, every later attempt in this question sends the key that way.
                    var r = attempt(reached, deadline, note, plainBody, key, model, bearerTried, body)

                    // A key starting with "AQ." that is refused before
                    // anything else was heard is tried once as a sign-in
                    // token.
                    if (r.code == 401 && !cleared && !bearerTried && key.startsWith("AQ.")) {
                        // Setting bearerTried after the call means this retry happens at most once
                        // per question.
                        r = attempt(reached, deadline, note, plainBody, key, model, true, body)
                        bearerTried = true
                    }

                    // A 400 about neither the model nor the key: ask again
                    // without the answer shape.
                    if (r.code == 400 && r.body.contains("model", true).not() &&
                        !malformed.containsMatchIn(r.body)) {
                        r = attempt(reached, deadline, note, plainBody, key, model, bearerTried, plainBody)
                    }

                    // shut counts silences in a row; any reply with a status, good or bad, starts
                    // the count over.
                    if (r.code != -1) shut = 0

                    when {
                        r.code in 200..299 -> {
                            val out = runCatching {
                                // All text parts are joined, and a Markdown code fence around the
                                // JSON is stripped before it is checked.
                                JSONObject(r.body).getJSONArray("candidates").getJSONObject(0)
                                    .getJSONObject("content").getJSONArray("parts")
                                    .let { parts -> (0 until parts.length())
                                        .joinToString("") { parts.getJSONObject(it).optString("text", "") } }
                                    .trim()
                                    .removePrefix("```json").removePrefix("```").removeSuffix("```")
                                    .trim()
                                    .also { JSONObject(it) } // surface garbage here, not later
                            }.getOrNull()
                            // An unreadable 2xx body still sets cleared below, and the next model
                            // is asked.
                            if (out == null) {
                                failure = Answer.Failed("error", "an answer that was not read")
                            } else {
                                note("reply: ${out.take(1500)}")
                                // A refusal from the model, or a reading the
                                // teller can use, is the answer. Otherwise the
                                // next model is asked, and the third unusable
                                // reading is returned anyway.
                                val refusal = runCatching { !JSONObject(out).getBoolean("solvable") }
                                    .getOrDefault(false)
                                // A missing or non-boolean "solvable" makes getBoolean throw,
                                // which counts as no refusal, so only usable decides.
                                if (refusal || usable(out)) return Answer.Steps(out)
                                note("teller: not usable")
                                // refused counts across both rounds; the third unusable reading is
                                // returned rather than asking more models.
                                if (++refused >= 3) return Answer.Steps(out)
                                best = out
                            }
                            cleared = true
                        }
                        r.code == -1 -> {
                            // The offline check runs only on a silence, so a live network state is
                            // read just when it matters.
                            if (!online(ctx)) return Answer.Failed("offline", r.body)
                            failure = Answer.Failed(
                                if (r.body.contains("Timeout", true) && reached) "slow"
                                else "unreachable",
                                r.body,
                            )
                            // Two silences, an unreached host or the end of
                            // the time end the question.
                            if (++shut >= 2 || !reached || System.currentTimeMillis() > deadline) return failure
                        }
                        // && binds tighter than ||, so every 401 lands here, but a 403 only when
                        // its body names a bad key; once Google has answered anything else, a key
                        // refusal is passed over and the next model is asked.
                        r.code == 401 || r.code == 403 && malformed.containsMatchIn(r.body) -> {
                            // Google judged the key itself.
                            if (!cleared) return Answer.Failed("key", said(r))
                        }
                        // Rate limits and server errors mark the round busy, which is what earns a
                        // second round.
                        r.code == 429 || r.code in 500..599 -> {
                            failure = Answer.Failed("busy", said(r))
                            cleared = true
                            busy = true
                        }
                        else -> {
                            cleared = true
                            failure = Answer.Failed("error", said(r))
                        }
                    }
                }
                round++
            }
            // busy was reset at the start of round two, so "every model was busy" speaks for the
            // last round only.
            best?.let { Answer.Steps(it) }
                ?: if (busy) Answer.Failed("busy", "every model was busy") else failure
        } catch (e: Exception) {
            onError(e)
            // Any failure outside the replies, such as a missing prompt asset or a bad schema,
            // ends here.
            Answer.Failed("error", "${e.javaClass.simpleName}: ${e.message.orEmpty().take(120)}")
        }
    }

    /** Google's own complaint about a reply, at a length that fits the
     *  screen. */
    private fun said(r: Reply): String {
        // Google's error JSON carries its message under error.message; a body without it falls
        // back to the status.
        val themSaid = r.body.let {
            runCatching { JSONObject(it).getJSONObject("error").getString("message") }.getOrNull()
        } ?: if (r.code == 401) "Google refused the key" else "HTTP ${r.code}"
        return themSaid.take(160)
    }

    /**
     * One request to one model, given at most what is left before
     * [deadline], with the attempt and Google's answer noted in the trace.
     */
    private fun attempt(reached: Boolean, deadline: Long, note: (String) -> Unit,
                        plainBody: String,
                        key: String, model: String, bearer: Boolean, body: String): Reply {
        // Each attempt gets at most 40 s (15 s if the host was not reached) and never more than is
        // left of the 90 s; with 25 s left and the host reached, it gets 25 s.
        val left = minOf(if (reached) 40_000L else 15_000L,
                         deadline - System.currentTimeMillis())
        // Under 3 s left, no request is made; the reply poses as a silence whose text contains
        // "Timeout", so ask reports it as "slow" when the host was reached.
        if (left < 3_000) return Reply(-1, "SocketTimeoutException: out of time")
        // Identity, not content: the shapeless request is recognised by being the very string
        // passed as plainBody, so the note appears only for that retry or a caller passing the
        // same object.
        note("asking $model${if (bearer) " (as a sign-in token)" else ""}" +
             if (body === plainBody) " without the answer shape" else "")
        val r = try {
            post(model, key, bearer, body, left)
        } catch (e: IOException) {
            // A retry refused by the connection is a refused key.
            if (e is HttpRetryException || (e.message ?: "").contains("retry", true)) Reply(401, "")
            else Reply(-1, "${e.javaClass.simpleName}: ${e.message.orEmpty().take(120)}")
        }
        note("Google: ${r.code} ${when {
            r.code in 200..299 -> "ok"
            r.code == -1 -> r.body
            else -> said(r)
        }}")
        return r
    }

    private class Reply(val code: Int, val body: String)

    /**
     * Whether the active network has internet access; true when that
     * cannot be told.
     */
    private fun online(ctx: Context): Boolean = runCatching {
        /**
         * No ConnectivityManager counts as offline; an exception while asking counts as online.
         */
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return false
        /**
         * No active network gives null capabilities, which counts as offline.
         */
        cm.getNetworkCapabilities(cm.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }.getOrDefault(true)

    /** The answer shape sent as the response schema. */
    private const val SCHEMA = """{"type":"OBJECT","properties":{"solvable":{"type":"BOOLEAN"},"why":{"type":"STRING","nullable":true},
"asks":{"type":"STRING","enum":["total","left","each","difference","profit","count"],"nullable":true},"currency":{"type":"STRING","nullable":true},
"start":{"type":"NUMBER","nullable":true},"split":{"type":"NUMBER","nullable":true},"target":{"type":"STRING","nullable":true},
"steps":{"type":"ARRAY","items":{"type":"OBJECT","properties":{"kind":{"type":"STRING","enum":["buy","sell","price","spend","gain","discount","tax","refund"]},
"item":{"type":"STRING","nullable":true},"qty":{"type":"NUMBER","nullable":true},"price":{"type":"NUMBER","nullable":true},"per":{"type":"NUMBER","nullable":true},
"of":{"type":"STRING","nullable":true},"times":{"type":"NUMBER","nullable":true},"times_den":{"type":"NUMBER","nullable":true},"rate":{"type":"NUMBER","nullable":true},
"amount":{"type":"NUMBER","nullable":true},"group":{"type":"STRING","enum":["a","b"],"nullable":true}},
"required":["kind","item","qty","price","per","of","times","times_den","rate","amount","group"]}}},
"required":["solvable","why","asks","currency","start","split","target","steps"]}"""
}
