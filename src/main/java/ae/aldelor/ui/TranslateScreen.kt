package ae.aldelor.ui

import ae.aldelor.core.Translate
import ae.aldelor.core.TranslationLanguage
import ae.aldelor.core.TranslationResult
import ae.aldelor.core.TranslationService
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

/** More → Translate: a text between two languages (or from a detected one), read aloud, copied. */
@Composable
fun TranslateScreen() {
    val tint = Tints.converter
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val (flash, showFlash) = rememberFlash()
    val service = remember { TranslationService() }
    val input = remember { mutableStateOf("") }
    val from = remember { mutableStateOf(Translate.detect) }
    val to = remember { mutableStateOf(Translate.language("ar") ?: Translate.languages.first()) }
    val working = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<TranslationResult?>(null) }
    // The engine starts when the screen opens and is shut down when it closes.
    val ready = remember { mutableStateOf(false) }
    val speaker = remember {
        Speaker(TextToSpeech(context.applicationContext) { status -> ready.value = status == TextToSpeech.SUCCESS }) { ready.value }
    }
    DisposableEffect(speaker) { onDispose { speaker.shutdown() } }

    KhPage(Screen.TRANSLATE.title, Screen.TRANSLATE.subtitle, tint) {
        KhCard(tint = tint) {
            MenuField("From", from.value.label, Translate.sources.map { it to it.label }, onPick = { from.value = it })
            MenuField("To", to.value.label, Translate.languages.map { it to it.label }, onPick = { to.value = it })
            TranslateFormContent(input, from, working, showFlash, scope, service, to, result, speaker)
        }
        when (val answer = result.value) {
            is TranslationResult.Translated -> KhCard(title = Translate.name(to.value.code), tint = tint) {
                TranslationResultText(answer, to)
                if (from.value == Translate.detect) answer.detected?.let {
                    Text("Detected: ${Translate.name(it)}", style = MaterialTheme.typography.bodySmall)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = SpeakResultAction(speaker, answer, to, showFlash)) { Text("Speak translation") }
                    OutlinedButton(onClick = CopyResultAction(clipboard, answer, showFlash)) { Text("Copy") }
                }
            }
            is TranslationResult.Failed ->
                Text(answer.message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
            null -> Unit
        }
        flash?.let { Text(it, color = tint) }
    }
}

/** The Translate button's words: they change while a request runs. */
@Composable
internal fun TranslateButtonLabel(working: MutableState<Boolean>) {
    Text(if (working.value) "Translating…" else "Translate")
}

/** Right to left for the languages written that way; detect follows the text itself. */
internal fun direction(language: TranslationLanguage): TextDirection = when {
    language == Translate.detect -> TextDirection.Content
    language.rightToLeft -> TextDirection.Rtl
    else -> TextDirection.Ltr
}
