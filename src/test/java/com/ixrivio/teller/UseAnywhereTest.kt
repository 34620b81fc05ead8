package com.ixrivio.teller

import ae.aldelor.MainActivity
import android.app.PendingIntent
import android.app.StatusBarManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.service.quicksettings.TileService
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.Executor
import java.util.function.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowStatusBarManager
import org.robolectric.shadows.ShadowTileService
import org.robolectric.shadows.ShadowToast

/** The system's side of a tile tap: it sends the tile's PendingIntent. */
@Implements(TileService::class)
class ShadowTapTile : ShadowTileService() {
    @Implementation
    fun startActivityAndCollapse(open: PendingIntent) = open.send()
}

/** The system's side of "add this tile": the request is kept. */
@Implements(StatusBarManager::class)
class ShadowTileRequest : ShadowStatusBarManager() {
    @Implementation
    fun requestAddTileService(c: ComponentName, label: CharSequence, icon: Icon, e: Executor, done: Consumer<Int>) {
        asked = Triple(c, label, icon)
    }
    companion object { var asked: Triple<ComponentName, CharSequence, Icon>? = null }
}

/** Add up in the text-selection menu and the quick-settings tile reach the Calculator page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp", shadows = [ShadowTapTile::class, ShadowTileRequest::class])
class UseAnywhereTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    private fun see(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** The caller activity, as the system starts it, handing on to MainActivity: the page shows [total]. */
    private fun addUp(intent: Intent, total: String) {
        Robolectric.buildActivity(AddUp::class.java, intent).setup().windowFocusChanged(true)
        val handed = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, handed.component!!.className)
        ActivityScenario.launch<MainActivity>(handed).use { see(total) }
    }

    @Test
    fun selectedTextAddUp() {
        val select = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
        val menu = ctx.packageManager.queryIntentActivities(select, 0).single { it.activityInfo.packageName == ctx.packageName }
        assertEquals("Add up", menu.loadLabel(ctx.packageManager).toString())
        addUp(Intent(select).setClassName(ctx, menu.activityInfo.name)
            .putExtra(Intent.EXTRA_PROCESS_TEXT, "Taxi 15 AED and lunch 27 AED"), "42 UAE dirham")
    }

    @Test
    fun tileAddsUpTheCopiedText() {
        ctx.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("t", "Bread 3.50\nMilk 6.25"))
        Robolectric.buildService(AddUpTile::class.java).create().get().onClick()
        addUp(shadowOf(rule.activity.application).nextStartedActivity, "9.75")
    }

    @Test
    fun tileWithNothingCopied() {
        ctx.getSystemService(ClipboardManager::class.java).clearPrimaryClip()
        Robolectric.buildService(AddUpTile::class.java).create().get().onClick()
        val sheet = Robolectric.buildActivity(AddUp::class.java, shadowOf(rule.activity.application).nextStartedActivity)
            .setup().windowFocusChanged(true).get()
        assertEquals("Nothing copied yet. Copy some text, then tap again.", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.isFinishing)
        assertNull(shadowOf(rule.activity.application).nextStartedActivity)
    }

    @Test
    fun settingsAskToAddTheTile() {
        rule.onNode(hasText("⚙") and hasAnyAncestor(hasScrollAction())).performScrollTo().performClick()
        rule.onNode(hasText("Add the quick button")).performScrollTo().performClick()
        val (component, label, icon) = ShadowTileRequest.asked!!
        assertEquals(ComponentName(ctx, AddUpTile::class.java), component)
        assertEquals("Add up copied", label)
        assertEquals(ae.aldelor.R.drawable.ic_tile, icon.resId)
        val tile = ctx.packageManager.getServiceInfo(component, 0)
        assertEquals(android.Manifest.permission.BIND_QUICK_SETTINGS_TILE, tile.permission)
    }
}
