/*
 * These tests drive LicenceHost through reflection on its static fields and through the KHBLNative
 * JavaScript interface on its WebView, posting JSON the way the page would. Replies are read from
 * the last evaluated script. Each test starts StandIn, clears the host's fields and recreates the
 * activity, so host state from one test does not carry into the next, while files on disk remain.
 * The request helper idles the main looper for up to ten seconds, waiting for a window.__khblReply
 * call that carries its own id.
 */
package ae.aldelor

import ae.aldelor.stubs.StandIn
import android.app.Dialog
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The licence host from the start. The WebView runs no script here, so the test speaks to the host's bridge
 * as the licence page (LicencePage.JS) would: its state reports and its load/save/device/post requests.
 */
@RunWith(RobolectricTestRunner::class)
class LicenceTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A per-instance counter that makes the request ids t1, t2 and so on unique within a test.
     */
    private var n = 0

    /**
     * StandIn is started before the restart so the server is already running when the new activity
     * loads.
     */
    @Before fun fresh() { StandIn.start(); restart() }
    @After fun clean() = forget()

    /**
     * The fields are read and set with a null receiver, so they must be static on LicenceHost.
     * Renaming any of them breaks these helpers.
     */
    private fun field(name: String) = LicenceHost::class.java.getDeclaredField(name).apply { isAccessible = true }
    /** A new process: the host holds nothing; the app's files stay. */
    private fun forget() {
        (field("dialog").get(null) as Dialog?)?.dismiss()
        // The dialog is dismissed before its field is cleared so it does not outlive the reset.
        // The fields are then put back to trial, 3 days and not known.
        mapOf("web" to null, "dialog" to null, "act" to null, "ready" to false, "wantShow" to false,
            "mode" to "trial", "daysLeft" to 3, "known" to false).forEach { (k, v) -> field(k).set(null, v) }
    }
    /**
     * Recreating after forget makes the new activity build the host from the cleared fields.
     */
    private fun restart() { forget(); rule.activityRule.scenario.recreate(); rule.waitForIdle() }
    private fun web() = field("web").get(null) as WebView
    private fun post(json: JSONObject) {
        val bridge = shadowOf(web()).getJavascriptInterface("KHBLNative")
        // post is looked up and called by reflection, so the test needs no compile-time type for
        // the bridge.
        bridge.javaClass.getMethod("post", String::class.java).apply { isAccessible = true }.invoke(bridge, json.toString())
    }
    /** The page has finished loading. */
    private fun loaded() = shadowOf(web()).webViewClient.onPageFinished(web(), "https://vendor.example/")
    /** The page reporting its state. */
    private fun page(state: String, mode: String, days: Int) {
        // A state report carries no id, so no reply is awaited. The looper and Compose are idled
        // so the host's changes show before the asserts.
        post(JSONObject().put("state", state).put("mode", mode).put("days", days))
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitForIdle()
    }
    /** A bridge request as the page sends it; the host's reply as it hands it back to the page. */
    private fun request(op: String, data: JSONObject = JSONObject()): String {
        val id = "t${++n}"
        // The passed data object itself gains action licence and the op before being wrapped with
        // the id.
        post(JSONObject().put("id", id).put("m", data.put("action", "licence").put("op", op)))
        // Example: a script of window.__khblReply('t1',null) gives back "null" once the prefix and
        // the closing parenthesis are removed.
        val prefix = "window.__khblReply('$id',"
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val js = shadowOf(web()).lastEvaluatedJavascript
            if (js != null && js.startsWith(prefix)) return js.removePrefix(prefix).removeSuffix(")")
            // The short sleep lets work off the main thread, such as the server call, finish
            // between polls.
            Thread.sleep(20)
        }
        // With no matching reply after ten seconds the test fails, naming the op.
        throw AssertionError("no reply to $op")
    }

    @Test
    fun duringTheTrialTheBadgeShowsTheDaysLeftAndOpensTheLicenceDialog() {
        // Before any state report, the menu text is the plain word.
        assertEquals("Licence", LicenceHost.menuText)          // nothing reported yet
        page("state", "trial", 2)
        assertEquals("Free trial · 2 days left", LicenceHost.menuText)
        // The page is marked loaded before the click; the test then expects the host to call
        // KHBLicence.show() in the WebView.
        loaded()
        rule.onNodeWithText("Free trial · 2 days left").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // During the trial the dialog can be closed by touching outside it.
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside)
        assertEquals("KHBLicence.show()", shadowOf(web()).lastEvaluatedJavascript)
    }

    @Test
    fun onceExpiredTheDialogShowsAndCannotBeLeftForTheApp() {
        val activity = rule.activity
        loaded()
        page("state", "expired", 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Once expired, touching outside does not close the dialog.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        rule.onNodeWithText("Free trial", substring = true).assertDoesNotExist()
        assertEquals("Licence", LicenceHost.menuText)
        dialog.dismiss()
        // While expired, a closed report from the page brings the dismissed dialog back.
        page("closed", "expired", 0)                            // the page's card closed: it opens again
        assertTrue(dialog.isShowing)
        // Cancelling the expired dialog is expected to finish the activity once the looper runs.
        dialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun activationWithAnyKeyIsRefusedByTheLicenceServer() {
        val body = JSONObject().put("app", "aldelor-boost").put("key", "K7Q2-9XW4-PL3M-88ZD").put("device", "and-1")
        // The request path goes through the host to the server started by StandIn. The reply
        // carries that server's status and body.
        val reply = JSONObject(request("post", JSONObject().put("path", "/api/licence/activate").put("body", body)))
        assertEquals(403, reply.getInt("status"))
        assertEquals("invalid_key", reply.getJSONObject("body").getString("error"))
        // StandIn.start() hands back the running server, whose log must record the activate path.
        assertTrue(StandIn.start().log.contains("/api/licence/activate"))
        // Paths outside the licence API are never sent.
        assertEquals(0, JSONObject(request("post", JSONObject().put("path", "/api/../x").put("body", body))).getInt("status"))
    }

    @Test
    fun theLicenceFileKeepsTheTrialStartAcrossRestarts() {
        // With no licence file yet, load replies with null.
        assertEquals("null", request("load"))
        // Save replies true, and the trialStart number it stored must come back from load after a
        // restart.
        assertEquals("true", request("save", JSONObject().put("value", JSONObject().put("trialStart", 1765000000000L))))
        restart()
        assertEquals(1765000000000L, JSONObject(request("load")).getLong("trialStart"))
        // The device id is and- followed by 32 lowercase hex digits.
        assertTrue(JSONObject(request("device")).getString("id").matches(Regex("and-[0-9a-f]{32}")))
    }
}
