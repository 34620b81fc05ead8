package com.ixrivio.teller

import ae.aldelor.MainActivity
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The Picture button: the picked picture read by OCR into the input and summed, from the start. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
class OcrTest {
    // Effects resume on the test's main thread, as on a phone (the page toasts after reading off the main thread).
    @get:Rule val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    private fun see(text: String) = rule.waitUntil(60_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun said(text: String) = rule.waitUntil(60_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    /** A picture of printed lines, as a PNG. */
    private fun png(vararg lines: String): ByteArray {
        val bmp = Bitmap.createBitmap(640, 60 + 70 * lines.size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp).apply { drawColor(Color.WHITE) }
        val paint = Paint().apply { color = Color.BLACK; textSize = 40f; isAntiAlias = true; typeface = Typeface.SERIF }
        lines.forEachIndexed { i, line -> canvas.drawText(line, 30f, 70f + 70 * i, paint) }
        return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** A picture taken askew: a line slanting corner to corner, so its box is the whole picture, over a word below. */
    private fun askew(): ByteArray {
        val bmp = Bitmap.createBitmap(185, 118, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp).apply { drawColor(Color.WHITE) }
        val paint = Paint().apply { color = Color.BLACK; textSize = 40f; isAntiAlias = true; typeface = Typeface.SERIF }
        canvas.save(); canvas.rotate(20f); canvas.drawText("Rent 1250", 4f, 40f, paint); canvas.restore()
        paint.textSize = 28f; canvas.drawText("35", 4f, 112f, paint)
        return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** Taps Picture and answers the photo picker with a content URI to [bytes]. */
    private fun pick(name: String, bytes: ByteArray) {
        rule.onNode(hasText("Picture") and hasAnyAncestor(hasScrollAction())).performClick()
        rule.waitForIdle()
        val activity = shadowOf(rule.activity)
        val asked = activity.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, asked.intent.action)
        val uri = Uri.parse("content://media/picker/0/$name")
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        activity.receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun inputHolds(text: String) = rule.onAllNodes(hasSetTextAction()).onFirst().assert(hasText(text, substring = true))

    @Test
    fun picturesAreReadAndSummed() {
        pick("receipt.png", png("Coffee 12.50", "Bread 4.25", "Milk 16.00"))
        see("32.75")
        see("Total of 3 numbers")
        inputHolds("Coffee 12.50\nBread 4.25\nMilk 16.00")
        pick("line.png", png("Taxi 35 and lunch 48"))
        see("83")
        see("Total of 2 numbers")
        inputHolds("Taxi 35 and lunch 48")
        pick("askew.png", askew())              // the picture is still whole for the word read after the line
        inputHolds("Rent 1250")
    }

    @Test
    fun noTextAndNoPictureAreSaid() {
        pick("blank.png", png())
        said("No text was found in the picture.")
        pick("notes.png", "not a picture".toByteArray())
        said("The picture could not be opened.")
    }
}
