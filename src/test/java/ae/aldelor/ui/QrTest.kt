/*
 * Exercises the QR tool end to end in MainActivity: it types content, saves the code through the
 * system create-document flow and reads the saved bytes back with ZXing to check the exact
 * payload. save() answers the picker with a content URI whose output stream the shadow content
 * resolver captures. decode() turns PNG bytes or raw ARGB pixels into the decoded text. The tests
 * cover link, text, phone, Wi-Fi and contact payloads, SVG and PDF output, the share intent and
 * the stored design setting.
 */
package ae.aldelor.ui

import ae.aldelor.MainActivity
import ae.aldelor.core.ContactCard
import ae.aldelor.core.Store
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.ByteArrayOutputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import ae.aldelor.stubs.ShadowPdfDocument

/** More → QR codes: each kind of code, the design, saving and sharing, from the start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class])
class QrTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun type(label: String, value: String) =
        rule.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextReplacement(value)

    private fun click(text: String) { rule.onNodeWithText(text).performScrollTo().performClick(); rule.waitForIdle() }

    /** Taps a save button and answers the create-document picker with a document of our own. */
    private fun save(button: String): ByteArray {
        click(button)
        val activity = shadowOf(rule.activity)
        // The tap starts an activity for result; Robolectric records it instead of launching it,
        // and it must be a create-document request.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        val uri = Uri.parse("content://test.documents/$button")
        val out = ByteArrayOutputStream()
        // Whatever the app writes to this URI lands in out, which is returned once the result has
        // been handled.
        shadowOf(rule.activity.contentResolver).registerOutputStream(uri, out)
        // Delivers RESULT_OK with the URI as the chosen document, as the picker would.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
        return out.toByteArray()
    }

    private fun decode(png: ByteArray): String {
        val bmp = BitmapFactory.decodeByteArray(png, 0, png.size)
        // getPixels fills one ARGB int per pixel, row by row, the layout RGBLuminanceSource reads.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        return decode(bmp.width, bmp.height, px)
    }

    private fun decode(width: Int, height: Int, px: IntArray) =
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, px)))).text

    @Test
    fun linkTextPhoneAndEmpty() {
        rule.openTool("QR codes")
        type("Link", "https://aldelor.example/a?b=1")
        assertEquals("https://aldelor.example/a?b=1", decode(save("PNG")))
        click("Text")
        // Switching kind empties the field, so its hint shows.
        rule.onNodeWithText("Type what the code should say.").assertExists()   // the field was emptied
        type("Text", "Two lines\nof text")
        assertEquals("Two lines\nof text", decode(save("PNG")))
        click("Phone")
        type("Phone number", "+971 50-123 4567")
        // Spaces and the dash are dropped and the number gets the tel: scheme.
        assertEquals("tel:+971501234567", decode(save("PNG")))
    }

    @Test
    fun wifiAndContact() {
        rule.openTool("QR codes")
        click("Wi-Fi")
        type("Network name (SSID)", "Home;Net"); type("Password", "p:ss")
        click("WEP")
        // In the Wi-Fi payload a semicolon or colon inside a value is escaped with a backslash,
        // and WEP is written as T:WEP.
        assertEquals("WIFI:T:WEP;S:Home\\;Net;P:p\\:ss;;", decode(save("PNG")))
        click("None")
        // No security is written as T:nopass, with the rest unchanged.
        assertEquals("WIFI:T:nopass;S:Home\\;Net;P:p\\:ss;;", decode(save("PNG")))
        click("Contact")
        type("First name", "Ali"); type("Last name", "Hassan"); type("Mobile", "050 123 4567"); type("Email", "ali@example.com")
        val card = ContactCard(first = "Ali", last = "Hassan", mobile = "050 123 4567", email = "ali@example.com").vCard
        // The vCard joins the names into FN and strips spaces from the mobile number; the saved
        // code must carry exactly that card.
        assertTrue(card.contains("FN:Ali Hassan") && card.contains("TEL;TYPE=CELL:0501234567"))
        assertEquals(card, decode(save("PNG")))
    }

    @Test
    fun designSvgAndShare() {
        rule.openTool("QR codes")
        type("Link", "https://aldelor.example")
        val svg = String(save("SVG"))
        // The SVG must parse as XML with an svg root element.
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svg.byteInputStream())
        assertEquals("svg", doc.documentElement.tagName)
        Loader.loadPDF(save("PDF")).use { pdf ->
            assertEquals(1, pdf.numberOfPages)
            // The single PDF page is rendered at 144 DPI with PDFBox and its pixels are decoded
            // like a PNG's.
            val page = PDFRenderer(pdf).renderImageWithDPI(0, 144f)
            val px = page.getRGB(0, 0, page.width, page.height, null, 0, page.width)
            assertEquals("https://aldelor.example", decode(page.width, page.height, px))
        }

        click("Share")
        val chooser = shadowOf(rule.activity).nextStartedActivity
        // Share opens a chooser that wraps an ACTION_SEND of a PNG.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action); assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream URI names qr/qr.png under the files authority, the same file as the
        // cache-directory copy checked below.
        assertEquals("content://ae.aldelor.files/qr/qr.png", uri.toString())
        val file = java.io.File(rule.activity.cacheDir, "qr/qr.png")
        rule.activity.contentResolver.query(uri, null, null, null, null)!!.use {
            // The provider reports a size equal to the cached file's length.
            it.moveToFirst(); assertEquals(file.length(), it.getLong(it.getColumnIndexOrThrow(android.provider.OpenableColumns.SIZE)))
        }
        val png = file.readBytes()
        assertEquals("https://aldelor.example", decode(png))
        click("Dots")
        assertEquals("dots", Store(rule.activity).setting("qr.design"))
        // Choosing Dots is stored under qr.design and changes the saved image.
        assertTrue("the chosen design applies", !save("PNG").contentEquals(png))
    }
}
