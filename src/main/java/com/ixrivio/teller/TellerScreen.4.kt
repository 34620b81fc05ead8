package com.ixrivio.teller

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

@Composable
private fun TellerSettings(
    dark: Boolean, arabic: Boolean, onArabic: (Boolean) -> Unit,
    onDefaults: () -> Unit, close: () -> Unit,
) {
    // System back closes the settings the same way as the arrow button.
    BackHandler(onBack = close)
    val ctx = LocalContext.current
    val sp = ctx.getSharedPreferences("settings", 0)
    // getString returns the given default when the key is missing, so the !! holds on first run.
    // Rates are kept as the text RateRow passes back.
    var vat by remember { mutableStateOf(sp.getString("vat", "5")!!) }
    var discount by remember { mutableStateOf(sp.getString("discount", "10")!!) }
    // An empty string stands for "no key", so the isBlank and isEmpty checks below drive the
    // layout.
    var key by remember { mutableStateOf(Ai.key(ctx) ?: "") }
    var testing by remember { mutableStateOf(false) }
    var tested by remember { mutableStateOf<String?>(null) }   // result of the Test button
    var status by remember { mutableStateOf("") }               // shown while testing
    var secs by remember { mutableIntStateOf(0) }               // seconds the test has run
    var errDetail by remember { mutableStateOf("") }            // exact reason, on long press
    var showDetail by remember { mutableStateOf(false) }        // reveal the reason on long press
    // Keyed on testing, so the effect restarts whenever it flips. While true it adds one to secs
    // each second; once false the loop ends and the counter stops.
    LaunchedEffect(testing) { while (testing) { delay(1000); secs++ } }
    val scope = rememberCoroutineScope()
    // Read once when the screen is first composed; it is not refreshed while the screen is open.
    val lastCrash by remember { mutableStateOf(sp.getString("last_crash", "") ?: "") }
    // Padding comes after clip and background, so it spaces the contents inside the rounded card.
    val cardMod = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Brand.card(dark))
        .padding(16.dp)
    val colGap = 12.dp

    // imePadding sits before verticalScroll, so the keyboard shrinks the scroll area and the key
    // field can still be scrolled into view.
    Column(Modifier.fillMaxSize().background(Brand.bg(dark)).imePadding().verticalScroll(rememberScrollState())
        .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(colGap)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The arrow points right in Arabic to match right-to-left reading.
            RoundIcon(if (arabic) "→" else "←", dark, size = 40, onClick = close)
            Spacer(Modifier.width(colGap))
            Text(T("Calculator settings"), color = Brand.ink(dark), fontSize = 20.sp,
                fontFamily = montserrat, fontWeight = FontWeight.ExtraBold)
        }

        // Word problems, with the exact path to a key.
        Column(cardMod, verticalArrangement = Arrangement.Top) {
            TellerSettingsTitle(dark, T("Word problems"))
            TellerSettingsSmall(dark, T(
                "Questions like \"I bought 3 pens at 5 each and paid 20, what's my change?\" are read by Google's Gemini with your own free key. Gemini only reads the problem; AldeLor Boost does the maths and checks every number, so it never guesses."
            ))
            Spacer(Modifier.height(10.dp))
            for ((n, t) in listOf(1 to "Tap Get my free key and sign in with Google.",
                                  2 to "Tap Create API key, then Create key.",
                                  3 to "Press the copy button next to the key.",
                                  4 to "Come back here, tap Paste key, then Test.")) {
                Row(Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
                    Text("$n", color = Brand.accent(dark), fontSize = 14.sp,
                        fontFamily = montserrat, fontWeight = FontWeight.Bold,
                        modifier = Modifier.width(22.dp))
                    Text(T(t), color = Brand.ink(dark), fontSize = 14.sp,
                        fontFamily = montserrat, lineHeight = 20.sp)
                }
            }
            Spacer(Modifier.height(10.dp))
            // One button per row, full width.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Highlighted only while no key is entered.
                ActionButton(T("Get my free key"), dark, primary = key.isBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { ctx.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://aistudio.google.com/apikey"))) }
                ActionButton(T("Paste key"), dark, primary = false, modifier = Modifier.fillMaxWidth()) {
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // An empty clipboard or a clip with no items becomes an empty string. It then
                    // goes through the same key check as any other text. trim drops spaces and
                    // line breaks picked up when copying.
                    val text = cm.primaryClip?.takeIf { it.itemCount > 0 }
                        ?.getItemAt(0)?.coerceToText(ctx)?.toString()?.trim() ?: ""
                    // A new key clears tested, so a result for the previous key is not kept.
                    if (Ai.looksLikeKey(text)) { key = text; Ai.saveKey(ctx, text); tested = null }
                    else Toast.makeText(ctx, T(
                        "That doesn't look like a Gemini key. Copy it again with the copy button next to it."
                    ), Toast.LENGTH_LONG).show()
                }
            }
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Brand.soft(dark))
                .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Every edit is trimmed and saved at once. The stored key always matches the
                // field, and any earlier test result is dropped.
                BasicTextField(value = key, onValueChange = { key = it.trim(); Ai.saveKey(ctx, key); tested = null },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(color = Brand.ink(dark), fontSize = 14.sp, fontFamily = montserrat),
                    cursorBrush = SolidColor(Brand.accent(dark)),
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true)
                if (key.isEmpty()) Text(T("No key yet"), color = Brand.muted(dark), fontSize = 13.sp,
                    fontFamily = montserrat)
            }
            // Test and Remove exist only while a key is entered.
            if (key.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                // Test first, remove second.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    ActionButton(T("Test"), dark, modifier = Modifier.weight(1f)) {
                        // The test coroutine outlives the tap, so a second tap while it runs is
                        // dropped.
                        if (testing) return@ActionButton      // ignore repeated taps
                        // tested is cleared before the request, so an old result is never shown
                        // beside the spinner.
                        testing = true; tested = null           // spinner + timer, no stale result
                        status = ""; secs = 0
                        scope.launch {
                            try {
                                // 18_000 ms is the 18 seconds named in the timeout message.
                                // withTimeout throws TimeoutCancellationException, which is itself
                                // an Exception, so its catch must stay above the general one or it
                                // would be reported as an ordinary failure.
                                val result = withTimeout(18_000) {
                                    // A fixed sentence with one number, so a working key should
                                    // report just 2. The callback passes progress text into
                                    // status, shown under the timer.
                                    Ai.extractNumbers("There are 2 apples.") { msg -> status = msg }
                                }
                                // For example, a result of [2] reads "✓ Good. Found 2."
                                tested = "✓ " + T("Good. Found %s.", result.joinToString(", "))
                            } catch (e: TimeoutCancellationException) {
                                tested = "✗ " + T("Google did not answer in 18 seconds. Check the key and try again.")
                            } catch (e: Exception) {
                                tested = Ai.friendly(ctx, e)
                                // The raw message is kept for the long press, capped at 300
                                // characters.
                                errDetail = (e.message ?: "").take(300)
                            } finally { testing = false; status = "" }
                        }
                    }
                    ActionButton(T("Remove key"), dark, primary = false, modifier = Modifier.weight(1f)) {
                        // Saving null removes the stored key, and the field and result are reset
                        // to match.
                        key = ""; Ai.saveKey(ctx, null); tested = null
                    }
                    if (testing) CircularProgressIndicator(Modifier.size(18.dp),
                        color = Brand.accent(dark), strokeWidth = 2.dp)
                }
                if (testing) {
                    Spacer(Modifier.height(8.dp))
                    TellerSettingsSmall(dark, T("Asking Google…") + " " + secs + " s" +
                        (if (status.isNotBlank()) "\n" + status else ""))
                }
                tested?.let {
                    Spacer(Modifier.height(8.dp))
                    // Long-press the result to see the exact reason.
                    val ok = it.startsWith("✓")
                    // Keyed on Unit, so the gesture detector is not restarted on each
                    // recomposition. Each long press toggles the detail.
                    Text(it, modifier = Modifier.pointerInput(Unit) { detectTapGestures(onLongPress = { showDetail = !showDetail }) },
                        color = if (ok) Color(0xFF22AD5C) else Brand.ink(dark),
                        fontSize = 15.sp, fontFamily = montserrat,
                        fontWeight = FontWeight.Bold, lineHeight = 21.sp)
                    if (showDetail && errDetail.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        TellerSettingsSmall(dark, errDetail)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            TellerSettingsSmall(dark, T(
                "Only word problems go to Google, straight from this phone; the key stays on this phone. With a free key, Google may use what is sent to improve its products. Everything else works offline."
            ))
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            TellerSettingsTitle(dark, T("Language"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The choice is stored, passed up, then applied by appFollows, on every tap even
                // if already selected.
                Pill("English", !arabic, dark) { L.save(ctx, false); onArabic(false); appFollows(ctx) }
                Pill("العربية", arabic, dark) { L.save(ctx, true); onArabic(true); appFollows(ctx) }
            }
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            TellerSettingsTitle(dark, T("Voice"))
            TellerSettingsSmall(dark, T(
                "To say the amounts, tap the text box, then the 🎙 on your keyboard (Google voice typing). Teller reads what it writes, in Arabic (any dialect) or English, with or without commas."
            ))
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            TellerSettingsTitle(dark, T("Defaults"))
            // The rate is saved before onDefaults runs, so a reader of the preferences sees the
            // new value. apply writes to disk in the background but updates memory at once.
            RateRow(T("VAT rate"), vat, dark = dark) { vat = it; sp.edit().putString("vat", it).apply(); onDefaults() }
            Spacer(Modifier.height(8.dp))
            RateRow(T("Discount rate"), discount, dark = dark) { discount = it; sp.edit().putString("discount", it).apply(); onDefaults() }
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            TellerSettingsTitle(dark, T("Quick button"))
            TellerSettingsSmall(dark, T("Adds Add up copied to the quick settings you swipe down."))
            Spacer(Modifier.height(10.dp))
            ActionButton(T("Add the quick button"), dark, primary = false) { addTile(ctx) }
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            TellerSettingsTitle(dark, T("Use it anywhere"))
            for ((n, t) in listOf(1 to "Select text in any app, then tap Add up in the menu.",
                                  2 to "Share text or a screenshot to AldeLor Boost.",
                                  3 to "Copy text, swipe down and tap Add up copied.")) {
                Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
                    Text("$n", color = Brand.accent(dark), fontSize = 14.sp,
                        fontFamily = montserrat, fontWeight = FontWeight.Bold,
                        modifier = Modifier.width(22.dp))
                    Text(T(t), color = Brand.ink(dark), fontSize = 14.sp,
                        fontFamily = montserrat, lineHeight = 20.sp)
                }
            }
            Spacer(Modifier.height(8.dp))
            TellerSettingsSmall(dark, T("Only amounts count: with a currency, just the money. Units, dates, times, phone numbers, percentages and Total lines are left out."))
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            TellerSettingsTitle(dark, T("About"))
            Text("AldeLor Boost · " + T("Version %s", "1.0.24") + " · EXAMPLE STUDIO", color = Brand.ink(dark),
                fontSize = 14.sp, fontFamily = montserrat)
            Spacer(Modifier.height(6.dp))
            TellerSettingsSmall(dark, T("Adding up and reading pictures run on your phone. Word problems go to Google's Gemini with your own key.") + " " + T("Pictures: English and Arabic text."))
        }
    }
}
