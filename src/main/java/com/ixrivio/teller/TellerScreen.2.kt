package com.ixrivio.teller

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// ── Home: the calculator screen. ─────

@Composable
private fun TellerHome(
    dark: Boolean,
    start: String,
    defaults: Int,
    openSettings: () -> Unit,
) {
    // The screen fills in at once from a plain read without coins. The effect below replaces it
    // once typing pauses. After rotation it is built again from the saved text.
    val context = LocalContext.current
    val text = rememberSaveable { mutableStateOf(start) }
    val reading = remember { mutableStateOf(Numbers.read(text.value)) }
    val ai = remember { mutableStateOf(AiState.NONE) }
    val pictureUri = remember { mutableStateOf<Uri?>(null) }
    val working = remember { mutableStateOf(false) }
    // The small calculator's value survives rotation and process death. The undo
    // and redo lists below belong to the main text field.
    val calcText = rememberSaveable { mutableStateOf("") }
    val calcUndo = remember { mutableStateListOf<String>() }
    val calcRedo = remember { mutableStateListOf<String>() }
    val calcDeleting = remember { mutableStateOf(false) }

    // Read only once the typing pauses. The AI is asked only when the text looks
    // like a word problem and a key is set.
    LaunchedEffect(text.value) {
        val current = text.value
        delay(250)
        reading.value = withContext(Dispatchers.Default) {
            Numbers.read(current, coins = ConferBridge.coins(context))
        }
        // The plain reading above is already set for blank text; only the AI banner needs
        // clearing.
        if (current.isBlank()) {
            ai.value = AiState.NONE
            return@LaunchedEffect
        }

        val possibleWord = withContext(Dispatchers.Default) {
            BuildConfig.USE_AI && WordProblemMath.looksLikeWordProblem(context, current)
        }
        if (!possibleWord) {
            ai.value = AiState.NONE
            return@LaunchedEffect
        }

        // For a word problem the numbers are read again with aiOwnsWords set. This reading stands
        // while the key is checked and the AI is asked.
        val known = withContext(Dispatchers.Default) {
            Numbers.read(current, coins = ConferBridge.coins(context), aiOwnsWords = true)
        }
        reading.value = known

        val key = Ai.key(context) ?: run {
            ai.value = AiState.NO_KEY
            return@LaunchedEffect
        }
        // A further pause before the network call. Typing on during it cancels this run, so no
        // request goes out for half-typed text. BUSY is set only after it, so the spinner does not
        // flash while typing.
        delay(700)
        ai.value = AiState.BUSY
        val next: AiState
        when (val answer = withContext(Dispatchers.IO) { askAi(context, key, current) }) {
            is Ai.Answer.Steps -> {
                val resolved = withContext(Dispatchers.Default) {
                    aiReading(context, current, answer)
                }
                // A null result keeps the earlier reading and shows the CANT message, which falls
                // under the last branch of the message list below.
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
    // A cancelled pick returns null and leaves the state as it was.
    val picker = rememberLauncherForActivityResult(pick) { uri ->
        if (uri != null) pictureUri.value = uri
    }
    // Reading a picture happens off the main thread, so the screen keeps responding
    // until the words come back.
    LaunchedEffect(pictureUri.value) {
        val source = pictureUri.value ?: return@LaunchedEffect
        // While this is true the Picture button turns into a spinner and the result card is
        // hidden.
        working.value = true
        // runCatching turns any error from reading the picture into the message below, so it does
        // not end the effect with an exception.
        val words = withContext(Dispatchers.Default) { runCatching { readPicture(context, source) } }
        working.value = false
        // Clearing the uri lets the same picture be picked again. An unchanged key would not start
        // this effect a second time.
        pictureUri.value = null
        words.onSuccess { read ->
            if (read.isBlank()) {
                say(context, T("No text was found in the picture."))
            } else {
                // The text is kept before it is replaced, so undo brings back what was there
                // before the picture.
                keepHistory(calcUndo, calcRedo, text.value)
                setHomeText(text, read)
            }
        }.onFailure { error ->
            say(context, error.message ?: T("The picture could not be opened."))
        }
    }
    val card = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(22.dp))
        .background(Brand.card(dark))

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
            RoundIcon("⚙", dark, size = 40, onClick = openSettings)
        }

        Spacer(Modifier.height(12.dp))
        // The input field with paste, picture, clear, undo and redo.
        Column(modifier = card.padding(16.dp)) {
            Box(modifier = Modifier.fillMaxWidth().height(140.dp), contentAlignment = Alignment.TopStart) {
                if (text.value.isEmpty()) {
                    Text(
                        T("Paste, type or share anything with numbers"),
                        color = Brand.muted(dark),
                        fontSize = 15.sp,
                        fontFamily = montserrat,
                    )
                }
                // While keys are held down, only the first deletion adds an undo entry. Any edit
                // that does not shorten the text lets the next deletion record again.
                BasicTextField(
                    value = text.value,
                    onValueChange = { edited ->
                        if (edited.length < text.value.length) {
                            // Only the first step of a deletion stands for the change,
                            // so holding backspace cannot fill the undo list.
                            if (!calcDeleting.value) {
                                keepHistory(calcUndo, calcRedo, text.value)
                                calcDeleting.value = true
                            }
                        } else {
                            calcDeleting.value = false
                        }
                        setHomeText(text, edited)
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
                    Pill(T("Paste"), prominent = false, dark = dark) {
                        // Only the first clip item is used. coerceToText also turns non-text clips
                        // into text. A blank clip changes nothing and adds no undo entry.
                        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .primaryClip
                            ?.takeIf { it.itemCount > 0 }
                            ?.getItemAt(0)
                            ?.coerceToText(context)
                            ?.toString()
                        if (!clip.isNullOrBlank()) {
                            keepHistory(calcUndo, calcRedo, text.value)
                            setHomeText(text, clip)
                        }
                    }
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
                if (text.value.isNotEmpty()) {
                    RoundIcon("✕", dark) {
                        // Clearing is recorded, so undo brings the text back.
                        keepHistory(calcUndo, calcRedo, text.value)
                        setHomeText(text, "")
                    }
                    Spacer(Modifier.width(4.dp))
                }
                // The current text moves to redo before the last undo entry is restored. The
                // button is passed calcUndo.isNotEmpty(), since removeAt on an empty list would
                // throw. Redo below does the reverse.
                RoundIcon("↶", dark, calcUndo.isNotEmpty()) {
                    calcRedo.add(text.value)
                    setHomeText(text, calcUndo.removeAt(calcUndo.lastIndex))
                    // Undo and redo end any deletion in progress, so the next backspace records
                    // again.
                    calcDeleting.value = false
                }
                Spacer(Modifier.width(4.dp))
                RoundIcon("↷", dark, calcRedo.isNotEmpty()) {
                    calcUndo.add(text.value)
                    setHomeText(text, calcRedo.removeAt(calcRedo.lastIndex))
                    calcDeleting.value = false
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // The small calculator sits under the input.
        MiniCalc(calcText.value, dark, { calcText.value = it }, modifier = card.padding(12.dp))

        // The blank check hides an old banner at once after clearing. The effect only sets NONE
        // after its 250 ms pause.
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
                if (ai.value == AiState.NO_KEY || ai.value == AiState.BAD_KEY) {
                    Spacer(Modifier.width(8.dp))
                    Pill(T("Add key"), prominent = true, dark = dark, onClick = openSettings)
                }
            }
        }
        // Hidden while a picture is read, since the text is about to be replaced.
        if (text.value.isNotBlank() && !working.value) {
            Spacer(Modifier.height(12.dp))
            Column(modifier = card.padding(18.dp)) {
                // Keyed on the defaults, so the card starts fresh when they change.
                key(defaults) {
                    ResultCard(
                        reading.value,
                        dark,
                        { reading.value = it },
                        onAppendToCalc = { figure ->
                            val appended = if (calcText.value.isEmpty() ||
                                calcText.value.last() in "+\u2212\u00d7\u00f7("
                            ) calcText.value + figure else figure
                            calcText.value = appended
                        },
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}
