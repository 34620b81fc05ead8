/*
 * Runs the licence page script in one hidden WebView and mirrors the state it reports (mode, days
 * left) into native fields that menus and observers read. start builds the WebView once and loads
 * the page. The page's bridge posts JSON to Bridge.post, which either updates that state on the
 * main thread or runs a request (licence file, device id, signature check, opening a URL, HTTP
 * post) on a new thread and answers through window.__khblReply by id. show moves the WebView into
 * a Dialog owned by the current activity, and waits until the page has finished loading. While the
 * mode is "expired" the dialog keeps coming back: cancelling it finishes the app's task, and
 * closing the overlay reopens it.
 */
package ae.aldelor

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

// Device licence host: runs the licence page in a hidden WebView, shows it in a
// dialog on demand and answers the page's bridge calls natively (app-private
// licence file, device id, Ed25519 check on API 33+, licence API posts).

@SuppressLint("SetJavaScriptEnabled")
object LicenceHost {

    /**
     * Application context set by start; file(), device() and the "open" op dereference it with !!,
     * so they depend on start having run.
     */
    private var ctx: Context? = null
    /**
     * Last activity passed to start; show uses it by default, and state messages reopen the dialog
     * on it.
     */
    private var act: android.app.Activity? = null
    private var web: WebView? = null
    private var dialog: Dialog? = null
    /**
     * Set by onPageFinished; until then show only records wantShow, and onPageFinished acts on it.
     */
    private var ready = false
    private var wantShow = false
    private var test = false
    private var watching = false
    /**
     * Filled from the page's reports; the only value checked here is "expired", which makes
     * allowed false.
     */
    var mode = "trial"; private set
    var daysLeft = 3; private set
    /** set once the page has reported its state — before that, treat as unknown, not "trial" */
    var known = false; private set

    // Observers of licence state: `onChange` plus every registered watcher is notified on each change.
    var onChange: (() -> Unit)? = null
    private val watchers = mutableListOf<() -> Unit>()
    /**
     * A lambda passed twice is kept once, so tellAll calls it only once per change.
     */
    fun watch(f: () -> Unit) { if (!watchers.contains(f)) watchers.add(f) }
    fun unwatch(f: () -> Unit) { watchers.remove(f) }
    /**
     * Iterates a copy so a watcher may call watch or unwatch from inside its own callback.
     */
    private fun tellAll() { onChange?.invoke(); watchers.toList().forEach { it() } }
    private var lang = "en"
    private var agent = "VENDOR/1"

    /** - menuText: "Licence" (neutral), or the badge text when mode == trial
     *  - allowed: false once the trial is spent */
    val menuText: String get() {
        val ar = lang == "ar"
        // The badge is shown only after the page has reported; before that an unknown state shows
        // the neutral label.
        return if (known && mode == "trial") badgeText
               else if (ar) "الترخيص" else "Licence"
    }
    val allowed: Boolean get() = mode != "expired"

    /**
     * JavascriptInterface methods run on a WebView background thread, so state changes and
     * evaluateJavascript calls are posted here.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Does nothing before start; the lifecycle callback registered in start calls it on every
     * activity resume.
     */
    fun recheck() { web?.evaluateJavascript("KHBLicence.recheck && KHBLicence.recheck()", null) }
    val badgeText: String get() {
        // Negative days clamp to 0, so -2 gives "0 days left" and 1 gives "1 day left"; the Arabic
        // text has separate wording for 1 and 2.
        val n = daysLeft.coerceAtLeast(0); val ar = lang == "ar"
        return if (ar) "تجربة مجانية · بقي " + when (n) { 1 -> "يوم واحد"; 2 -> "يومان"; else -> "$n أيام" }
               else "Free trial · $n day${if (n == 1) "" else "s"} left"
    }

    // start(act, appId, appName, agent[, lang][, test]).
    fun start(a: android.app.Activity, app: String, name: String, agent: String, lang: String = "en", test: Boolean = false) {
        act = a
        // Start for a new screen drops a dialog owned by the previous one, so show builds a fresh
        // one.
        if (dialog?.ownerActivity !== a) { dialog?.dismiss(); dialog = null }   // drop a dialog owned by another screen
        // Later calls only switch the language and force the dialog while expired; the app, name,
        // agent and test values they pass are ignored.
        web?.let {
            val ar = lang == "ar"
            if (ar != (this.lang == "ar")) setLang(if (ar) "ar" else "en")
            if (!allowed) show(a)
            return
        }
        // Registered once per process, whichever activity calls start first.
        if (!watching) { watching = true; a.application.registerActivityLifecycleCallbacks(object : android.app.Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(x: android.app.Activity) { recheck() }
            override fun onActivityCreated(x: android.app.Activity, b: Bundle?) {}
            override fun onActivityStarted(x: android.app.Activity) {}
            override fun onActivityPaused(x: android.app.Activity) {}
            override fun onActivityStopped(x: android.app.Activity) {}
            override fun onActivitySaveInstanceState(x: android.app.Activity, b: Bundle) {}
            override fun onActivityDestroyed(x: android.app.Activity) {}
        }) }
        ctx = a.applicationContext
        this.agent = agent; this.lang = if (lang == "ar") "ar" else "en"; this.test = test
        // Built on the application context, not the activity, because show moves this single view
        // into the dialog of each activity.
        web = WebView(a.applicationContext).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = false
            setBackgroundColor(0)                            // transparent: reuse the overlay as an inline view
            // The name must match the KHBLNative.post calls in the inline script below.
            addJavascriptInterface(Bridge(), "KHBLNative")   // JS -> native
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(v: WebView?, u: String?) {
                    ready = true
                    if (wantShow && act != null) show(act!!)
                }
            }
            // In the script, bridge() wraps each op in a Promise keyed 'k1', 'k2' and so on, and
            // __khblReply resolves it by the same key. tell() posts state messages. The
            // MutationObserver reports 'open' or 'closed' when the .khbl-ov overlay is added to or
            // removed from body's direct children.
            loadDataWithBaseURL("https://vendor.example/", """<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<style>html,body{margin:0;background:transparent;font-family:"Montserrat Arabic",sans-serif}
.khbl-ov{position:static!important;background:var(--k-bg)!important;backdrop-filter:none!important;padding:0!important;display:block!important}
.khbl-card{width:auto!important;max-height:none!important;border:0!important;border-radius:0!important;box-shadow:none!important;padding:22px 22px 18px!important}</style>
</head><body><script>${LicencePage.JS}</script><script>
(function(){var n=0,waits={},open=false;
window.__khblReply=function(id,v){if(waits[id]){waits[id](v);delete waits[id];}};
var bridge=function(op,data){return new Promise(function(res){var id='k'+(++n);waits[id]=res;var m={action:'licence',op:op};for(var k in (data||{}))m[k]=data[k];KHBLNative.post(JSON.stringify({id:id,m:m}));});};
var tell=function(kind){var st=KHBLicence.state();KHBLNative.post(JSON.stringify({state:kind,mode:st.mode,days:st.daysLeft||0}));};
KHBLicence.onChange(function(){tell('state');});
new MutationObserver(function(){var o=!!document.querySelector('.khbl-ov');if(o!==open){open=o;tell(o?'open':'closed');}}).observe(document.body,{childList:true});
KHBLicence.start({app:'${esc(app)}',name:'${esc(name)}',bridge:bridge,lang:'${this@LicenceHost.lang}',chip:false}).then(function(){tell('state');});
})();</script></body></html>""", "text/html", "utf-8", null)
        }
    }

    /**
     * Backslashes are escaped before quotes so the added backslashes are not doubled again; it's
     * becomes it\'s inside the quoted script literal.
     */
    private fun esc(s: String) = s.replace("\\", "\\\\").replace("'", "\\'")

    fun show(a: android.app.Activity? = act) {
        val v = web ?: return
        if (a == null || a.isFinishing || a.isDestroyed) return
        // Deferred: onPageFinished calls show again with the remembered activity.
        if (!ready) { wantShow = true; return }
        wantShow = false
        // The page is asked to show its overlay before the dialog is built, so the dialog is not
        // displayed empty.
        v.evaluateJavascript("KHBLicence.show()", null)
        var d = dialog
        if (d == null || d.ownerActivity !== a) {   // one dialog per screen
            d?.dismiss()
            d = Dialog(a).apply {
                ownerActivity = a
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                (v.parent as? ViewGroup)?.removeView(v)
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                setContentView(v, ViewGroup.LayoutParams(-1, -2))
                window?.setBackgroundDrawable(ColorDrawable(0))
                // 92% of the screen width, capped at 480dp: a 1080px screen at density 3 gives
                // min(993, 1440) = 993px; a 2400px screen at density 2 gives min(2208, 960) =
                // 960px.
                window?.setLayout(
                    (a.resources.displayMetrics.widthPixels * 0.92).toInt()
                        .coerceAtMost((480 * a.resources.displayMetrics.density).toInt()),
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                // While expired, Back finishes every activity in the task; otherwise it only hides
                // the page's overlay.
                setOnCancelListener { if (!allowed) a.finishAffinity() else v.evaluateJavascript("KHBLicence.hide()", null) }
            }
            dialog = d
        }
        // Reapplied on each show because allowed can change between calls; an outside tap cancels
        // only while allowed.
        d.setCancelable(true); d.setCanceledOnTouchOutside(allowed)
        if (!d.isShowing) d.show()
    }

    fun setLang(l: String) {
        // Any value other than "ar" becomes "en"; observers are told so menuText and badgeText get
        // read again.
        lang = if (l == "ar") "ar" else "en"
        web?.evaluateJavascript("KHBLicence.setLang('$lang')", null); tellAll()
    }

    // ---- host bridge (storage is an app-private file) ----
    private fun file() = File(ctx!!.filesDir, "licence.json")

    /**
     * Handles two kinds of message: state reports carrying "state", and requests carrying "id"
     * plus an "m" object that handle dispatches.
     */
    private class Bridge {
        @JavascriptInterface
        fun post(s: String) {
            // Text that is not JSON is ignored.
            val msg = try { JSONObject(s) } catch (e: Exception) { return }
            if (msg.has("state")) {                       // status notification
                main.post {
                    val was = mode
                    // Missing fields keep their old values; only the "state" kind marks the state
                    // as known.
                    mode = msg.optString("mode", mode); daysLeft = msg.optInt("days", daysLeft)
                    if (msg.optString("state") == "state") known = true
                    // Closing the overlay while expired reopens the dialog at once; a change into
                    // expired from any other mode also shows it.
                    if (msg.optString("state") == "closed") { if (allowed) dialog?.dismiss() else act?.let { show(it) } }
                    else if (allowed || was == "expired") { }       // nothing to re-assert
                    else act?.let { show(it) }                  // just expired: show the licence dialog
                    dialog?.setCanceledOnTouchOutside(allowed)
                    tellAll()
                }
                return
            }
            val id = msg.optString("id"); val m = msg.optJSONObject("m") ?: return
            // Each request gets its own thread so file and network work stay off the main thread;
            // replies can arrive in any order and are matched by id.
            Thread {
                val res = try { handle(m) } catch (e: Exception) { null }
                val out = when (res) {
                    // JSONObject and Boolean results are written as JS literals and anything else
                    // as a quoted string; a thrown exception or an unknown op becomes null.
                    null -> "null"; is JSONObject -> res.toString(); is Boolean -> res.toString()
                    else -> JSONObject.quote(res.toString())
                }
                // Single quotes are removed from the id so it cannot end the JS string literal.
                main.post { web?.evaluateJavascript("window.__khblReply('${id.replace("'", "")}',$out)", null) }
            }.start()
        }
    }

    /**
     * "load" yields null when no file exists yet; "open" returns false for a URL outside the fixed
     * prefix; "save" writes the toString of the value, which for a JSON object is its JSON text.
     */
    private fun handle(m: JSONObject): Any? = when (m.optString("op")) {
        "load" -> file().takeIf { it.exists() }?.let { JSONObject(it.readText()) }
        "save" -> { file().writeText(m.opt("value").toString()); true }
        "device" -> device()
        "verify" -> verify(m.optString("payload"), m.optString("sig"))
        "open" -> { val u = m.optString("url"); if (u.startsWith("https://vendor.example/")) { ctx!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); true } else false }
        "post" -> post(m.optString("path"), m.opt("body"))
        else -> null
    }

    private fun device(): JSONObject {
        // Falls back to the device model when ANDROID_ID is null or empty, so all devices of one
        // model then share an id.
        val raw = Settings.Secure.getString(ctx!!.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotEmpty() } ?: "no-id-${android.os.Build.MODEL}"
        val d = java.security.MessageDigest.getInstance("SHA-256").digest(("vendor-device:$raw").toByteArray())
        // Keeps the first 16 bytes of the SHA-256 of the salted raw id, giving "and-" plus 32
        // lowercase hex digits.
        val id = "and-" + (0 until 16).joinToString("") { "%02x".format(d[it]) }
        return JSONObject().put("id", id)
            .put("name", "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}".trim()).put("test", test)
    }

    // Native Ed25519 check. Ed25519 is only available from API 33, so below that
    // (and on any error) the result is null rather than a verdict.
    private const val PUBLIC_KEY = "F76wpfMYS9eL8rxz_UlXjHNViHzni6NjHxZF_XIHPc0"
    private fun verify(payload: String, sig: String): Any? {
        if (android.os.Build.VERSION.SDK_INT < 33) return null
        return try {
            // The key is URL-safe base64 without padding, while the signature is decoded as
            // standard base64.
            val raw = android.util.Base64.decode(PUBLIC_KEY, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING)
            // A fixed prefix is prepended so the raw key bytes can be passed to KeyFactory as an
            // X509EncodedKeySpec.
            val spki = byteArrayOf(0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0) + raw
            val key = java.security.KeyFactory.getInstance("Ed25519").generatePublic(java.security.spec.X509EncodedKeySpec(spki))
            java.security.Signature.getInstance("Ed25519").apply {
                initVerify(key); update(payload.toByteArray())
            }.verify(android.util.Base64.decode(sig, android.util.Base64.DEFAULT))
        } catch (e: Exception) { null }
    }

    private fun post(path: String, body: Any?): JSONObject {
        // Status 0 means the path was refused or the request failed before a response code was
        // read.
        val out = JSONObject().put("status", 0)
        // Only paths under /api/licence/ without ".." are sent.
        if (!path.startsWith("/api/licence/") || path.contains("..")) return out
        try {
            // The base URL can be overridden by a system property.
            val c = (URL(System.getProperty("aldelor.licence.url", "https://vendor.example") + path).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15000; readTimeout = 20000; requestMethod = "POST"; doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("User-Agent", "$agent (Android; VENDOR)")
            }
            // body is sent as its toString, so a null body sends the text null.
            c.outputStream.use { it.write(body.toString().toByteArray()) }
            val st = c.responseCode
            // Error statuses are read from errorStream; a missing stream yields "", and a body
            // that is not a JSON object is returned as JSON null.
            val text = (if (st >= 400) c.errorStream else c.inputStream)?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            out.put("status", st); out.put("body", try { JSONObject(text) } catch (e: Exception) { JSONObject.NULL })
        } catch (e: Exception) { }
        return out
    }
}
