package com.ixrivio.teller

import android.content.Context
import android.util.Log
import androidx.javascriptengine.IsolateStartupParameters
import androidx.javascriptengine.JavaScriptIsolate
import androidx.javascriptengine.JavaScriptSandbox
import java.math.BigDecimal
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * The reading engine: the teller rules (teller-core.js) running in an isolate
 * of the system's JavaScript sandbox.
 *
 * The isolate is created off the main thread at startup and the rules are
 * loaded with it, so the first reading finds everything warm. Every call into
 * the engine carries a timeout, and everything falls back to the local Kotlin
 * reading when the engine is not ready or fails.
 */
object Engine {

    @Volatile private var sandbox: JavaScriptIsolate? = null
    /**
     * Set to true on any startup error or when the isolate stops, and nothing here sets it back,
     * so the engine is never rebuilt and every call reads locally from then on.
     */
    @Volatile private var failed: Boolean = false
    @Volatile private var starting: Boolean = false
    @Volatile private var warm: Boolean = false
    private val lock = Any()

    // The last question read and its answer, kept so the same question is not
    // sent to the engine twice.
    @Volatile private var last: Pair<String, Reading?>? = null

    /**
     * Warm the isolate: create it and load the rules, in the background — the
     * call returns at once and the engine answers once the rules are in.
     */
    fun start(ctx: Context) {
        // `starting` is never cleared, so later calls return here even after the startup thread
        // ends.
        if (starting || warm || failed) return
        starting = true
        val app = ctx.applicationContext
        // `warm` is set only once the rules and warm-up have loaded; on failure it stays false and
        // `failed` ends any wait.
        Thread { if (ready(app) != null) warm = true }.start()
    }

    private fun ready(ctx: Context): JavaScriptIsolate? {
        // Lock-free fast path once the isolate exists; it is checked again under the lock so only
        // one isolate is ever created.
        sandbox?.let { return it }
        if (failed) return null
        synchronized(lock) {
            sandbox?.let { return it }
            if (failed) return null
            val made = runCatching {
                // `error()` throws inside `runCatching`, so a phone without the sandbox is treated
                // like any other startup failure.
                if (!JavaScriptSandbox.isSupported()) error("this phone has no JavaScript engine")
                val started = System.currentTimeMillis()
                val js = JavaScriptSandbox.createConnectedInstanceAsync(ctx).get(30, TimeUnit.SECONDS)
                // Cap the isolate's heap where the sandbox allows it.
                val options = IsolateStartupParameters()
                val capped = js.isFeatureSupported(JavaScriptSandbox.JS_FEATURE_ISOLATE_MAX_HEAP_SIZE)
                if (capped) {
                    // 256 MiB, 268,435,456 bytes.
                    options.setMaxHeapSizeBytes(256L * 1024 * 1024)
                }
                Log.i(TAG, "engine heap setting: $capped")
                val isolate = js.createIsolate(options)
                // If the isolate dies, dropping it and marking `failed` sends every later call to
                // the local reading.
                isolate.addOnTerminatedCallback(Executors.newSingleThreadExecutor()) { info ->
                    Log.w(TAG, "reading engine stopped: ${info.status} ${info.message}")
                    sandbox = null; failed = true
                }
                // A tiny evaluation confirms the isolate answers before the large rules file is
                // sent.
                val probe = isolate.evaluateJavaScriptAsync("'' + (1 + 1)").get(30, TimeUnit.SECONDS)
                val up = System.currentTimeMillis() - started
                Log.i(TAG, "engine up in $up ms, probe=$probe")

                val core = ctx.assets.open("teller-core.js").bufferedReader().use { it.readText() }
                val largeOk = js.isFeatureSupported(JavaScriptSandbox.JS_FEATURE_EVALUATE_WITHOUT_TRANSACTION_LIMIT)
                val loaded = isolate
                    .evaluateJavaScriptAsync("$core\n'' + (typeof teller)")
                    .get(60, TimeUnit.SECONDS)
                val total = System.currentTimeMillis() - started
                Log.i(TAG, "rules loaded in $total ms: $loaded (large ok: $largeOk)")

                // Run the warm-up script so the first reading finds the rules warm.
                val warmup = ctx.assets.open("teller-warmup.js").bufferedReader().use { it.readText() }
                // A warm-up that fails or takes longer than 120 s marks the whole engine as
                // failed.
                val warmed = isolate.evaluateJavaScriptAsync(warmup).get(120, TimeUnit.SECONDS)
                Log.i(TAG, "rules ready in ${System.currentTimeMillis() - started} ms ($warmed)")
                isolate
            }
            val e = made.exceptionOrNull()
            if (e != null) { failed = true; Log.w(TAG, "reading engine", e) }
            // `sandbox` is assigned only here, under the lock; it stays null on failure.
            return made.getOrNull().also { sandbox = it }
        }
    }

    /** One call into teller.<fn>(args…): the answer, or null if the engine is
     *  not warm yet or the call failed. A null means "read it locally". */
    private fun call(ctx: Context, fn: String, vararg args: String): String? {
        // Never waits: the first calls start the engine and answer null, so the caller reads
        // locally.
        if (!warm) { start(ctx); return null }
        val isolate = sandbox ?: return null
        // Each argument becomes a quoted JSON string, which is also a valid JavaScript string
        // literal, so quotes in the text stay inside it.
        val argList = args.joinToString(",") { JSONObject.quote(it) }
        // The engine's own time comes back in front of the answer, to be logged
        // beside the whole round trip.
        val literal = "(function(){var t=Date.now();var r=teller.$fn($argList);" +
                      "return (Date.now()-t)+'|'+r})()"
        val started = System.currentTimeMillis()
        val result = runCatching {
            isolate.evaluateJavaScriptAsync(literal).get(20, TimeUnit.SECONDS)
        }
        result.exceptionOrNull()?.let {
            Log.w(TAG, "reading engine: $fn", it)
        }
        return result.getOrNull()?.let { answer ->
            val bar = answer.indexOf('|')
            val round = System.currentTimeMillis() - started
            val inEngine = answer.substring(0, bar)
            Log.d(TAG, "$fn: $round ms (in the engine $inEngine ms)")
            answer.substring(bar + 1)
        }
    }

    /**
     * Read the question: the engine's rules first; if the engine is not ready
     * or its answer cannot be parsed, the local Kotlin reading.
     */
    fun read(ctx: Context, text: String): Reading =
        call(ctx, "read", text)?.let { parse(it) } ?: Numbers.read(text)

    /** The word-problem test, from the engine's rules. If the engine gives no
     *  answer, wait for it to warm up once and ask again. */
    fun wordProblem(ctx: Context, text: String): Boolean =
        (call(ctx, "wordProblem", text)
            ?: run { waitWarm(); call(ctx, "wordProblem", text) }) == "true"

    /** Wait up to [ms] for the engine to warm up, returning early if it fails. */
    fun waitWarm(ms: Long = 60_000) {
        val deadline = System.currentTimeMillis() + ms
        // Polls every 100 ms and blocks the calling thread, for up to 60 s by default.
        while (!warm && !failed && System.currentTimeMillis() < deadline) Thread.sleep(100)
    }

    /**
     * The engine's reading of the AI's answer (the text and its steps); the
     * last question's answer is reused. Null = the engine cannot read it.
     */
    fun fromAI(ctx: Context, text: String, steps: String): Reading? {
        // The NUL separator keeps ("ab", "c") and ("a", "bc") as different keys.
        val key = "$text\u0000$steps"
        // Only one pair is cached, and a null answer is cached too, so it is returned again for
        // the same pair.
        last?.let { (lastKey, lastAnswer) -> if (lastKey == key) return lastAnswer }
        waitWarm()
        val answer = call(ctx, "fromAI", text, steps)
            ?.takeIf { it != "null" }?.let { parse(it) }
        last = key to answer
        return answer
    }

    /**
     * A question the AI left unsolved: the engine's own reading of it. Without
     * the engine, the local reading with every item switched off and marked
     * unsolved.
     */
    fun unsolved(ctx: Context, text: String): Reading =
        call(ctx, "unsolved", text)?.let { parse(it) }
            ?: Numbers.read(text).let { r ->
                r.copy(items = r.items.map { it.copy(on = false) },
                    problemTotal = null, unsolved = true)
            }

/** What the engine answers, parsed into the Reading the rest of the app
     *  reads. */
    private fun big(o: JSONObject, key: String): BigDecimal? =
        if (o.isNull(key)) null else BigDecimal(o.getString(key))

    private fun str(o: JSONObject, key: String): String? =
        if (o.isNull(key)) null else o.getString(key)

    /**
     * A missing key or a bad number gives null, and callers then fall back.
     */
    private fun parse(s: String): Reading? = runCatching {
        val o = JSONObject(s)
        val arr = o.getJSONArray("items")
        val items = (0 until arr.length()).map { i ->
            val f = arr.getJSONObject(i)
            Found(
                value = BigDecimal(f.getString("value")),
                written = f.getString("written"),
                start = f.getInt("start"),
                end = f.getInt("end"),
                currency = str(f, "currency"),
                skip = str(f, "skip")?.let { runCatching { Skip.valueOf(it) }.getOrNull() },
                on = f.getBoolean("on"),
                line = f.optString("line", ""),
                flow = runCatching { Flow.valueOf(f.optString("flow", "NONE")) }.getOrDefault(Flow.NONE),
                explain = str(f, "explain"),
                hint = f.optBoolean("hint", false),
            )
        }
        Reading(items, str(o, "currency"), big(o, "equation"), big(o, "percent"),
            big(o, "problemTotal"), o.optBoolean("unsolved", false),
            str(o, "ask"), str(o, "working"))
    }.onFailure { Log.w(TAG, "reading engine answer", it) }.getOrNull()

private const val TAG = "AldeLorBoost"
}
