/*
 * Builds the calculator's Compose screens and the helpers they share. TellerScreen holds the
 * language, the settings-open flag and a defaults counter, wraps its content in TellerTheme keyed
 * on the language, and shows either TellerSettings or TellerHome. TellerHome keeps the typed text
 * and re-reads it whenever typing pauses. When the text looks like a word problem and a key is
 * set, it hands the text to tellerHomeAiSteps. It can also fill the field from text read out of a
 * picked picture, and it keeps undo and redo lists for the field. TellerSettings stores rates and
 * a key; each rate edit bumps the defaults counter, which rebuilds TellerHome's result card.
 */
package com.ixrivio.teller

import ae.aldelor.BuildConfig
import ae.aldelor.R
import android.app.Activity
import android.app.StatusBarManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Top-level screen. dark is turned into the "dark" or "light" forceTheme string, and the isDark
 * value passed down comes back from TellerTheme. start only seeds the home text the first time its
 * saveable state is created.
 */
@Composable
fun TellerScreen(dark: Boolean, start: String = "") {
    // The language flag starts from L.arabic when this state is created. TellerSettings changes it
    // through onArabic, and the key(arabic) block below then rebuilds the themed content.
    val arabicState = remember { mutableStateOf(L.arabic) }
    val arabic by arabicState
    // The settings-open flag is read through a delegate here, while the open and close callbacks
    // below are built from the same state holder and so write to it.
    val settingsOpenState = rememberSaveable { TellerScreenSettingsOpenState() }
    val settingsOpen by settingsOpenState
    // bumped after a defaults reset
    val defaultsEpochState = remember { mutableIntStateOf(0) }
    // TellerHome uses this counter as the key for its result card. Each rate edit in settings
    // raises it by one (0 to 1, 1 to 2), and every new value starts a fresh card.
    val defaultsEpoch by defaultsEpochState
    // keyed to the language so the themed content is rebuilt when it changes
    key(arabic) {
    TellerTheme(arabic = arabic, forceTheme = if (dark) "dark" else "light") { isDark ->
        if (settingsOpen) {
            // Only one of the two screens is composed at a time. The settings-open flag decides
            // which one.
            TellerSettings(
                dark = isDark,
                arabic = arabic,
                onArabic = TellerScreenSetArabic(arabicState),
                onDefaults = TellerScreenDefaultsIncrement(defaultsEpochState),
                close = TellerScreenSettingsClose(settingsOpenState)
            )
        } else {
            // defaults is forwarded only so the result card can be keyed on it.
            TellerHome(
                dark = isDark,
                start = start,
                defaults = defaultsEpoch,
                openSettings = TellerScreenSettingsOpen(settingsOpenState)
            )
        }
    }
    }
}

// ── Home: the calculator screen. ─────

@Composable
internal fun TellerHome(
    dark: Boolean,
    start: String,
    defaults: Int,
    openSettings: () -> Unit,
) {
    val context = LocalContext.current
    // Seeded from start only when the saveable state is first created. After that, the saved text
    // wins over any new start value.
    val text = rememberSaveable { mutableStateOf(start) }
    // This first reading is made at once, without the coins argument. The effect below replaces it
    // with a coin-aware reading after the first 250 ms pause.
    val reading = remember { mutableStateOf(Numbers.read(text.value)) }
    // The state of the word-problem banner. NONE hides the banner.
    val ai = remember { mutableStateOf(AiState.NONE) }
    // Holds a picked picture until the reading effect below consumes it and sets it back to null.
    val pictureUri = remember { mutableStateOf<Uri?>(null) }
    // True while a picture is being read. It swaps the Picture pill for a spinner and hides the
    // result card.
    val working = remember { mutableStateOf(false) }
    // The small calculator's value survives rotation and process death. The undo
    // and redo lists below belong to the main text field.
    val calcText = rememberSaveable { TellerHomeCalcTextInit() }
    val textUndo = remember { mutableStateListOf<String>() }
    val textRedo = remember { mutableStateListOf<String>() }
    // Marks that the current run of deletions has already saved an undo entry, so later backspaces
    // in the same run do not add more.
    val textDeleting = remember { mutableStateOf(false) }

    // Read only once the typing pauses. The AI is asked only when the text looks
    // like a word problem and a key is set.
    LaunchedEffect(text.value) {
        // The effect is keyed on the text, so every edit cancels the previous run, normally inside
        // delay. For example, five characters typed 100 ms apart produce a single read, 250 ms
        // after the last key.
        val current = text.value
        delay(250)
        // The read runs on the Default dispatcher, and its result is stored back after withContext
        // returns to the effect's own dispatcher.
        reading.value = withContext(Dispatchers.Default) {
            Numbers.read(current, coins = CoinSetting.coins(context))
        }
        // Blank text clears the banner and stops here, after the reading has already been updated
        // to match the blank text.
        if (current.isBlank()) {
            ai.value = AiState.NONE
            return@LaunchedEffect
        }

        val possibleWord = withContext(Dispatchers.Default) {
            // The && short-circuits, so tellerHomeWordProblem is never called when
            // BuildConfig.USE_AI is false.
            BuildConfig.USE_AI && tellerHomeWordProblem(context, current)
        }
        if (!possibleWord) {
            ai.value = AiState.NONE
            return@LaunchedEffect
        }

        // A second read with aiOwnsWords = true replaces the reading before the key is checked. A
        // word problem therefore shows this reading even when no key is set.
        val known = withContext(Dispatchers.Default) {
            Numbers.read(current, coins = CoinSetting.coins(context), aiOwnsWords = true)
        }
        reading.value = known

        // When Ai.key yields null, the banner asks for a key and no request is made.
        val key = Ai.key(context) ?: run {
            ai.value = AiState.NO_KEY
            return@LaunchedEffect
        }
        // This extra 700 ms lets one more edit cancel the effect before BUSY shows or any request
        // starts. A request therefore goes out only after at least 950 ms without edits.
        delay(700)
        ai.value = AiState.BUSY
        val next: AiState
        // The request runs on the IO dispatcher. Each branch below assigns next exactly once, so
        // the banner is set in a single place after the answer is handled.
        when (val answer = withContext(Dispatchers.IO) { tellerHomeAiSteps(context, key, current) }) {
            is Ai.Answer.Steps -> {
                val resolved = withContext(Dispatchers.Default) {
                    // A null from tellerHomeFromAi leaves the earlier reading in place and sets
                    // CANT, which the banner shows through its else message.
                    tellerHomeFromAi(context, current, answer)
                }
                if (resolved != null) {
                    reading.value = resolved
                    next = AiState.NONE
                } else {
                    next = AiState.CANT
                }
            }
            is Ai.Answer.Failed -> next = when (answer.why) {
                "offline" -> AiState.OFFLINE
                "unreachable" -> AiState.NO_REACH
                "key" -> AiState.BAD_KEY
                "busy" -> AiState.LIMIT
                "slow" -> AiState.SLOW
                else -> AiState.NO_ANSWER
            }
        }
        ai.value = next
    }

    // The picked picture is kept in state and read by the effect below.
    val pick = ActivityResultContracts.PickVisualMedia()
    // A null uri means nothing was picked, and the state is then left as it was.
    val picker = rememberLauncherForActivityResult(pick) { uri ->
        if (uri != null) pictureUri.value = uri
    }
    // Reading a picture happens off the main thread, so the screen keeps responding
    // until the words come back.
    LaunchedEffect(pictureUri.value) {
        // Setting the uri back to null below restarts this effect, and that run returns here at
        // once.
        val source = pictureUri.value ?: return@LaunchedEffect
        working.value = true
        val words = withContext(Dispatchers.Default) { tellerHomeOcr(context, source) }
        working.value = false
        // Clearing the uri means picking the same picture again still changes the key and reads it
        // anew.
        pictureUri.value = null
        // words is a Result. Blank text only shows a toast. Non-blank text replaces the whole
        // field, not the selection, after the old text is saved for undo.
        words.onSuccess { read ->
            if (read.isBlank()) {
                say(context, T("No text was found in the picture."))
            } else {
                keep(textUndo, textRedo, text.value)
                setText(text, read)
            }
        }.onFailure { error ->
            say(context, error.message ?: T("The picture could not be opened."))
        }
    }
    // The base card modifier. Each use chains its own padding after the background, so the padding
    // falls inside the rounded card.
    val card = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(22.dp))
        .background(Brand.card(dark))

    // imePadding comes before verticalScroll, so the scrollable area shrinks above the soft
    // keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brand.bg(dark))
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    T("Calculator"),
                    color = Brand.ink(dark),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = montserrat,
                )
                Text(
                    T("Add up anything: type, paste, share or say it."),
                    color = Brand.muted(dark),
                    fontSize = 12.sp,
                    fontFamily = montserrat,
                )
            }
            // The gear calls the openSettings callback passed in from TellerScreen.
            RoundIcon("⚙", dark, size = 40, onClick = openSettings)
        }

        Spacer(Modifier.height(12.dp))
        // The input field with paste, picture, clear, undo and redo.
        Column(modifier = card.padding(16.dp)) {
            // The field has a fixed height of 140 dp. The hint is drawn behind the field only
            // while the text is empty.
            Box(modifier = Modifier.fillMaxWidth().height(140.dp), contentAlignment = Alignment.TopStart) {
                if (text.value.isEmpty()) {
                    Text(
                        T("Paste, type or share anything with numbers"),
                        color = Brand.muted(dark),
                        fontSize = 15.sp,
                        fontFamily = montserrat,
                    )
                }
                // Any shorter value counts as a deletion, including replacing a selection with
                // fewer characters. An equal or longer value ends the deletion run. For example,
                // "abc" to "ab" to "a" saves only "abc", while typing "x" and then deleting saves
                // "ax". Typing alone never adds undo entries.
                BasicTextField(
                    value = text.value,
                    onValueChange = { edited ->
                        if (edited.length < text.value.length) {
                            // Only the first step of a deletion stands for the change,
                            // so holding backspace cannot fill the undo list.
                            if (!textDeleting.value) {
                                keep(textUndo, textRedo, text.value)
                                textDeleting.value = true
                            }
                        } else {
                            textDeleting.value = false
                        }
                        setText(text, edited)
                    },
                    textStyle = TextStyle(
                        color = Brand.ink(dark),
                        fontSize = 15.sp,
                        fontFamily = montserrat,
                        lineHeight = 22.sp,
                        textDirection = TextDirection.Content,
                    ),
                    cursorBrush = SolidColor(Brand.accent(dark)),
                    modifier = Modifier.fillMaxSize(),
                )
            }

            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Row(
                    modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Takes the first clip item coerced to text. A missing or blank clip does
                    // nothing, and any other clip replaces the whole text rather than being
                    // inserted at the cursor.
                    Pill(T("Paste"), prominent = false, dark = dark) {
                        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .primaryClip
                            ?.takeIf { it.itemCount > 0 }
                            ?.getItemAt(0)
                            ?.coerceToText(context)
                            ?.toString()
                        if (!clip.isNullOrBlank()) {
                            keep(textUndo, textRedo, text.value)
                            setText(text, clip)
                        }
                    }
                    // While a picture is being read, the Picture pill is replaced by a spinner, so
                    // a second pick cannot start until the read finishes.
                    if (working.value) {
                        CircularProgressIndicator(
                            color = Brand.accent(dark),
                            strokeWidth = 2.5.dp,
                            modifier = Modifier.padding(horizontal = 8.dp).size(20.dp),
                        )
                    } else {
                        Pill(T("Picture"), prominent = false, dark = dark) {
                            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
                // The clear button shows only when there is text, and it saves that text for undo,
                // so clearing can be undone.
                if (text.value.isNotEmpty()) {
                    RoundIcon("✕", dark) {
                        keep(textUndo, textRedo, text.value)
                        setText(text, "")
                    }
                    Spacer(Modifier.width(4.dp))
                }
                // The current text moves to redo before the last undo entry is restored. The
                // button is passed textUndo.isNotEmpty(), since removeAt on an empty list would
                // throw. Redo below does the reverse.
                RoundIcon("↶", dark, textUndo.isNotEmpty()) {
                    textRedo.add(text.value)
                    setText(text, textUndo.removeAt(textUndo.lastIndex))
                    // Resetting the deletion flag makes the next backspace save a new undo entry.
                    textDeleting.value = false
                }
                Spacer(Modifier.width(4.dp))
                // Redo mirrors undo. It adds to textUndo directly instead of calling keep, so the
                // remaining redo entries are not cleared.
                RoundIcon("↷", dark, textRedo.isNotEmpty()) {
                    textUndo.add(text.value)
                    setText(text, textRedo.removeAt(textRedo.lastIndex))
                    textDeleting.value = false
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // The small calculator sits under the input.
        MiniCalc(calcText.value, dark, { calcText.value = it }, modifier = card.padding(12.dp))

        // Shown only for a non-NONE state and non-blank text. When the text turns blank, this
        // condition hides a stale state until the effect resets it.
        if (ai.value != AiState.NONE && text.value.isNotBlank()) {
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = card.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (ai.value == AiState.BUSY) {
                    CircularProgressIndicator(
                        color = Brand.accent(dark),
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(10.dp))
                }
                // Each banner state maps to one message, passed through T before it is shown. CANT
                // and any other state use the else message.
                val aiMessage = when (ai.value) {
                    AiState.BUSY -> "Reading the word problem with Gemini…"
                    AiState.NO_KEY -> "This is a word problem. Add your free Gemini key in ⚙ and AldeLor Boost will solve it."
                    AiState.OFFLINE -> "Word problems need the internet. Teller won't guess without it."
                    AiState.BAD_KEY -> "Your Gemini key was not accepted. Check it in ⚙."
                    AiState.LIMIT -> "Google's Gemini is very busy just now. Try again in a minute."
                    AiState.SLOW -> "Google's Gemini took too long to answer. Try again."
                    AiState.NO_REACH -> "Couldn't reach Google just now. Try again in a moment."
                    AiState.NO_ANSWER -> "Gemini did not answer. Try again."
                    else -> "Teller couldn't be sure of every number in this problem, so it won't guess."
                }
                Text(
                    T(aiMessage),
                    color = Brand.ink(dark),
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                    fontFamily = montserrat,
                    modifier = Modifier.weight(1f),
                )
                // Only the two key-related states offer a button, and it opens settings.
                if (ai.value == AiState.NO_KEY || ai.value == AiState.BAD_KEY) {
                    Spacer(Modifier.width(8.dp))
                    Pill(T("Add key"), prominent = true, dark = dark, onClick = openSettings)
                }
            }
        }
        // The result card is hidden for blank text and while a picture is being read.
        if (text.value.isNotBlank() && !working.value) {
            Spacer(Modifier.height(12.dp))
            Column(modifier = card.padding(18.dp)) {
                // Keyed on the defaults, so the card starts fresh when they change.
                key(defaults) {
                    // On an append, a figure joins the small calculator's text only after an
                    // operator. For example, "12+" with 5 gives "12+5", while "12" is replaced by
                    // "5" and empty text becomes "5".
                    ResultCard(
                        reading.value,
                        dark,
                        { reading.value = it },
                        onAppendToCalc = { figure ->
                            calcText.value = if (calcText.value.isEmpty() ||
                                calcText.value.last() in OPS
                            ) calcText.value + figure else figure
                        },
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}

// Helpers that read and write the home screen's state, say a short message,
// keep a capped history of entries, and draw a round icon button.
private fun readReading(s: MutableState<Reading>) = s.value
private fun readString(s: MutableState<String>) = s.value
@Suppress("unused") private fun readLastShot(s: MutableState<Uri?>) = s.value
private fun readAiState(s: MutableState<AiState>) = s.value

/**
 * Direct read and write of a Boolean state. A write recomposes whatever reads the state, like any
 * state write.
 */
private fun readFlag(s: MutableState<Boolean>) = s.value
private fun writeFlag(s: MutableState<Boolean>, value: Boolean) { s.value = value }

/**
 * Shows a short toast. In this file it is called from click handlers and from a LaunchedEffect
 * after withContext has returned to the main dispatcher.
 */
internal fun say(ctx: Context, msg: String) {
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
}

private fun readText(s: MutableState<String>) = s.value
private fun readEnabled(s: MutableState<Boolean>) = s.value


/**
 * Every change to the main text goes through here. Each change restarts the text-keyed read
 * effect.
 */
private fun setText(s: MutableState<String>, v: String) { s.value = v }
private fun writeEnabled(s: MutableState<Boolean>, value: Boolean) { s.value = value }

/**
 * Upper bound on undo entries.
 */
private val MAX_HISTORY = 30
/**
 * Records amount as the newest history entry. pending is cleared on every call, even when the
 * repeat is skipped, so a new edit always drops redo. For example, with 30 entries a new one makes
 * 31 and the oldest goes, leaving 30.
 */
internal fun keep(history: SnapshotStateList<String>, pending: SnapshotStateList<String>, amount: String) {
    // skip a repeat of the last entry
    if (history.lastOrNull() != amount) {
        history.add(amount)
        if (history.size > MAX_HISTORY) history.removeAt(0)   // evict oldest
    }
    pending.clear()
}


// A small round icon button.
@Composable
internal fun RoundIcon(symbol: String, dark: Boolean, enabled: Boolean = true,
                      size: Int = 32, onClick: () -> Unit) {
    // clip comes before background, so the fill is circular. When disabled, the button is dimmed
    // to 0.35 and clickable is off, so onClick cannot fire.
    Box(modifier = Modifier
        .size(size.dp).clip(CircleShape).background(Brand.soft(dark))
        .alpha(if (enabled) 1f else 0.35f)
        .clickable(enabled = enabled, onClick = onClick), contentAlignment = Alignment.Center) {
        Text(symbol, color = Brand.ink(dark), fontSize = 18.sp, fontFamily = montserrat, fontWeight = FontWeight.Bold)
    }
}

/**
 * The settings screen. Rates and the key are written out as soon as they change, since there is no
 * save button.
 */
@Composable
internal fun TellerSettings(
    dark: Boolean, arabic: Boolean, onArabic: (Boolean) -> Unit,
    onDefaults: () -> Unit, close: () -> Unit,
) {
    // System back closes settings instead of leaving the screen.
    BackHandler(onBack = close)
    val ctx = LocalContext.current
    val sp = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)
    // The rates default to "5" and "10" until RateRow writes something else under the same keys.
    var vat by remember { mutableStateOf(sp.getString("vat", "5")!!) }
    var discount by remember { mutableStateOf(sp.getString("discount", "10")!!) }
    // The key field starts from Ai.key, or from empty when that yields null.
    val keyState = remember { mutableStateOf(Ai.key(ctx) ?: "") }
    var key by keyState
    val testingState = remember { mutableStateOf(false) }
    var testing by testingState
    var tested by remember { mutableStateOf<String?>(null) }   // result of the Test button
    val statusState = remember { mutableStateOf("") }
    var status by statusState                                   // shown while testing
    var secs by remember { mutableIntStateOf(0) }               // seconds the test has run
    val errDetailState = remember { mutableStateOf("") }
    var errDetail by errDetailState                             // exact reason, on long press
    var showDetail by remember { mutableStateOf(false) }        // reveal the reason on long press
    // Counts whole seconds while testing is true. When testing turns false, the effect restarts
    // and its loop does not run, so the counter stops. A 3.4 s test shows 3.
    LaunchedEffect(testing) { while (testing) { delay(1000); secs++ } }
    val scope = rememberCoroutineScope()
    val lastCrash by remember { mutableStateOf(sp.getString("last_crash", "") ?: "") }
    // This modifier already includes 16 dp of padding, so every card's content is inset.
    val cardMod = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Brand.card(dark))
        .padding(16.dp)
    val colGap = 12.dp

    Column(Modifier.fillMaxSize().background(Brand.bg(dark)).imePadding().verticalScroll(rememberScrollState())
        .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(colGap)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back arrow points the other way in Arabic to match the right-to-left layout.
            RoundIcon(if (arabic) "→" else "←", dark, size = 40, onClick = close)
            Spacer(Modifier.width(colGap))
            Text(T("Calculator settings"), color = Brand.ink(dark), fontSize = 20.sp,
                fontFamily = montserrat, fontWeight = FontWeight.ExtraBold)
        }

        // Word problems, with the exact path to a key.
        Column(cardMod, verticalArrangement = Arrangement.Top) {
            settingsTitle(dark, T("Word problems"))
            settingsSmall(dark, T(
                "Questions like \"I bought 3 pens at 5 each and paid 20, what's my change?\" are read by Google's Gemini with your own free key. Gemini only reads the problem; AldeLor Boost does the maths and checks every number, so it never guesses."
            ))
            Spacer(Modifier.height(10.dp))
            // Fixed, numbered steps. Each step's text is passed through T before it is drawn.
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
                // The button stands out only while there is no key. It opens Ai.GET_KEY through an
                // ACTION_VIEW intent.
                ActionButton(T("Get my free key"), dark, primary = key.isBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { ctx.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(Ai.GET_KEY))) }
                // The clipboard text is trimmed first. Only when Ai.looksLikeKey accepts it is it
                // stored and the old test result dropped; otherwise a long toast is shown.
                ActionButton(T("Paste key"), dark, primary = false, modifier = Modifier.fillMaxWidth()) {
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val text = cm.primaryClip?.takeIf { it.itemCount > 0 }
                        ?.getItemAt(0)?.coerceToText(ctx)?.toString()?.trim() ?: ""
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
                // Every keystroke trims the value and saves it immediately, and it clears tested,
                // so a result from another key is never shown. Because of the trim, spaces cannot
                // be typed.
                BasicTextField(value = key, onValueChange = { key = it.trim(); Ai.saveKey(ctx, key); tested = null },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(color = Brand.ink(dark), fontSize = 14.sp, fontFamily = montserrat),
                    cursorBrush = SolidColor(Brand.accent(dark)),
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true)
                // The placeholder sits in the same row, beside the masked field, only while the
                // key is empty.
                if (key.isEmpty()) Text(T("No key yet"), color = Brand.muted(dark), fontSize = 13.sp,
                    fontFamily = montserrat)
            }
            // Test and Remove appear only for a non-blank key.
            if (key.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                // Test first, remove second.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    ActionButton(T("Test"), dark, modifier = Modifier.weight(1f)) {
                        if (testing) return@ActionButton      // ignore repeated taps
                        testing = true; tested = null           // spinner + timer, no stale result
                        status = ""; secs = 0
                        // rememberCoroutineScope ties the test to this screen, and the finally
                        // block resets testing and status even if the test is cancelled or throws.
                        scope.launch {
                            try {
                                // The key is tested with a fixed word problem; the progress text
                                // goes into status, shown under the timer, and the trace is kept
                                // for the long press.
                                val result = mutableStateOf("")
                                // The state holders themselves are passed in, so runTellerTest can
                                // write progress and detail that show while it runs. tested is set
                                // from result only after the call returns.
                                runTellerTest(ctx, keyState, scope, statusState, result, errDetailState, testingState)
                                tested = result.value
                            } finally { testing = false; status = "" }
                        }
                    }
                    ActionButton(T("Remove key"), dark, primary = false, modifier = Modifier.weight(1f)) {
                        // Clearing key hides this row on the next composition and drops any shown
                        // result.
                        key = ""; Ai.saveKey(ctx, null); tested = null
                    }
                    if (testing) CircularProgressIndicator(Modifier.size(18.dp),
                        color = Brand.accent(dark), strokeWidth = 2.dp)
                }
                if (testing) {
                    Spacer(Modifier.height(8.dp))
                    // The elapsed seconds, followed on a new line by the progress text when there
                    // is any.
                    settingsSmall(dark, T("Asking Google…") + " " + secs + " s" +
                        (if (status.isNotBlank()) "\n" + status else ""))
                }
                tested?.let {
                    Spacer(Modifier.height(8.dp))
                    // Long-press the result to see the exact reason.
                    val ok = it.startsWith("✓")
                    // A long press toggles the detail. It shows only when errDetail is not blank.
                    Text(it, modifier = Modifier.pointerInput(Unit) { detectTapGestures(onLongPress = { showDetail = !showDetail }) },
                        color = if (ok) Color(0xFF22AD5C) else Brand.ink(dark),
                        fontSize = 15.sp, fontFamily = montserrat,
                        fontWeight = FontWeight.Bold, lineHeight = 21.sp)
                    if (showDetail && errDetail.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        settingsSmall(dark, errDetail)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            settingsSmall(dark, T(
                "Only word problems go to Google, straight from this phone; the key stays on this phone. With a free key, Google may use what is sent to improve its products. Everything else works offline."
            ))
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            settingsTitle(dark, T("Language"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The language is saved, the screen state is switched so the content is rebuilt,
                // and then appFollows recreates the host activity if it matches.
                Pill("English", !arabic, dark) { L.save(ctx, false); onArabic(false); appFollows(ctx) }
                Pill("العربية", arabic, dark) { L.save(ctx, true); onArabic(true); appFollows(ctx) }
            }
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            settingsTitle(dark, T("Voice"))
            settingsSmall(dark, T(
                "To say the amounts, tap the text box, then the 🎙 on your keyboard (Google voice typing). Teller reads what it writes, in Arabic (any dialect) or English, with or without commas."
            ))
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            settingsTitle(dark, T("Defaults"))
            // Each accepted keystroke updates local state, writes the preference with apply, and
            // calls onDefaults. Typing "7.5" therefore bumps the defaults counter three times.
            RateRow(T("VAT rate"), vat, dark = dark) { vat = it; sp.edit().putString("vat", it).apply(); onDefaults() }
            Spacer(Modifier.height(8.dp))
            RateRow(T("Discount rate"), discount, dark = dark) { discount = it; sp.edit().putString("discount", it).apply(); onDefaults() }
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            settingsTitle(dark, T("Quick button"))
            settingsSmall(dark, T("Adds Add up copied to the quick settings you swipe down."))
            Spacer(Modifier.height(10.dp))
            // See addTile for the two API paths.
            ActionButton(T("Add the quick button"), dark, primary = false) { addTile(ctx) }
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            settingsTitle(dark, T("Use it anywhere"))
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
            settingsSmall(dark, T("Only amounts count: with a currency, just the money. Units, dates, times, phone numbers, percentages and Total lines are left out."))
        }

        Column(cardMod, verticalArrangement = Arrangement.Top) {
            settingsTitle(dark, T("About"))
            // The version text comes from BuildConfig.VERSION_NAME, filled into the translated
            // pattern.
            Text("AldeLor Boost · " + T("Version %s", BuildConfig.VERSION_NAME) + " · EXAMPLE STUDIO", color = Brand.ink(dark),
                fontSize = 14.sp, fontFamily = montserrat)
            Spacer(Modifier.height(6.dp))
            settingsSmall(dark, T("Adding up and reading pictures run on your phone. Word problems go to Google's Gemini with your own key.") + " " + T("Pictures: English and Arabic text."))
        }
    }
}

/**
 * Plain getters for string and flag states. Each returns the holder's current value.
 */
private fun readSettingsText1(state: MutableState<String>): String = state.value
private fun readSettingsText2(state: MutableState<String>): String = state.value
internal fun readSettingsText3(state: MutableState<String>): String = state.value
private fun readSettingsFlag1(state: MutableState<Boolean>): Boolean = state.value
/**
 * Writes the flag straight into the given holder.
 */
internal fun writeSettingsFlag1(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readSettingsText4(state: MutableState<String>): String = state.value
private fun readSettingsText5(state: MutableState<String>): String = state.value
/**
 * Reads the int holder through intValue, which avoids boxing.
 */
private fun readSettingsInt(state: MutableIntState): Int = state.intValue
private fun readSettingsText6(state: MutableState<String>): String = state.value
private fun readSettingsText7(state: MutableState<String>): String = state.value

/**
 * Setters for string, reading, banner and uri states. Each writes straight into the given holder.
 */
private fun writeHomeText1(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun writeHomeText2(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun writeHomeReading(
    state: MutableState<Reading?>,
    value: Reading?,
) {
    state.value = value
}

private fun writeHomeAiState(
    state: MutableState<AiState>,
    value: AiState,
) {
    state.value = value
}

private fun writeHomeUri(
    state: MutableState<Uri?>,
    value: Uri?,
) {
    state.value = value
}

/**
 * Setters for the settings-screen string states, following the same pattern.
 */
private fun writeSettingsText1(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun writeSettingsText2(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun writeSettingsText3(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

internal fun writeSettingsText4(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

internal fun writeSettingsText5(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

/**
 * Writes through intValue, matching readSettingsInt.
 */
private fun writeSettingsInt(
    state: MutableIntState,
    value: Int,
) {
    state.intValue = value
}

internal fun writeSettingsText6(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun writeSettingsText7(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

/**
 * Flag setter, paired with readSettingsFlag2 below.
 */
internal fun writeSettingsFlag2(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

internal fun readSettingsFlag2(state: MutableState<Boolean>): Boolean = state.value

/**
 * Card heading: bold, 16 sp, with 10 dp of space below it.
 */
@Composable
private fun settingsTitle(
    dark: Boolean,
    text: String,
) {
    Text(
        text, color = Brand.ink(dark), fontSize = 16.sp, fontWeight = FontWeight.Bold,
        fontFamily = montserrat, modifier = Modifier.padding(bottom = 10.dp),
    )
}

/**
 * Muted 12 sp body text used for notes inside the cards.
 */
@Composable
private fun settingsSmall(
    dark: Boolean,
    text: String,
) {
    Text(
        text, color = Brand.muted(dark), fontSize = 12.sp, fontFamily = montserrat,
        lineHeight = 18.sp,
    )
}

/**
 * On API 33 and above, the system is asked to add the AddUpTile tile, using the given label and
 * icon. The callback is empty, so nothing is done with the user's answer. Older versions only show
 * a toast with the manual steps.
 */
internal fun addTile(ctx: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val sbm = ctx.getSystemService(StatusBarManager::class.java)
        sbm.requestAddTileService(
            ComponentName(ctx, AddUpTile::class.java),
            ctx.getString(R.string.tile),
            Icon.createWithResource(ctx, R.drawable.ic_tile),
            ctx.mainExecutor,
        ) {}
    } else {
        Toast.makeText(
            ctx,
            T("Edit the quick settings and drag Add up copied in."),
            Toast.LENGTH_LONG,
        ).show()
    }
}

/**
 * A labelled percentage field. The stored string is passed up through onChange rather than kept
 * here.
 */
@Composable
internal fun RateRow(
    label: String,
    value: String,
    dark: Boolean,
    onChange: (String) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            color = Brand.ink(dark),
            fontSize = 14.sp,
            fontFamily = montserrat,
            modifier = Modifier.weight(1f),
        )
        Row(
            Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(Brand.soft(dark))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only digits and dots are kept, cut to six characters. For example, "12,5a%" becomes
            // "125" and "1234567" becomes "123456".
            BasicTextField(
                value = value,
                onValueChange = { t -> onChange(t.filter { it.isDigit() || it == '.' }.take(6)) },
                singleLine = true,
                textStyle =
                    TextStyle(
                        color = Brand.ink(dark), fontSize = 16.sp,
                        fontWeight = FontWeight.Bold, fontFamily = montserrat,
                        textAlign = TextAlign.Center,
                    ),
                cursorBrush = SolidColor(Brand.accent(dark)),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.width(52.dp),
            )
            Text(
                "%", color = Brand.ink(dark), fontSize = 16.sp, fontWeight = FontWeight.Bold,
                fontFamily = montserrat,
            )
        }
    }
}

/**
 * Recreates the host activity so it picks up a changed language.
 */
internal fun appFollows(ctx: Context) {
    // Unwrap context wrappers until the hosting activity is reached.
    var c: Context? = ctx
    // The loop stops at the first Activity or at a context that is not a wrapper. Only an activity
    // with that exact class name is recreated, and any other host is left alone.
    while (c is ContextWrapper && c !is Activity) {
        c = c.baseContext
    }
    (c as? Activity)?.takeIf { it.javaClass.name == "ae.aldelor.MainActivity" }?.recreate()
}

/**
 * Writes through intValue into the given int holder.
 */
internal fun writeScreenInt(
    state: MutableIntState,
    value: Int,
) {
    state.intValue = value
}
