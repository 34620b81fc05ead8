/*
 * Lays out the translation form: a full-width text field at least three lines and 96 dp tall, then
 * a row with Translate, Speak and Clear buttons. Each button's onClick is an action object built
 * from the same MutableState holders the field reads. Every action therefore sees the current
 * input, languages and result. The enabled flags are worked out again from that state on each
 * recomposition.
 */
package ae.aldelor.ui

import ae.aldelor.core.Translate
import ae.aldelor.core.TranslationLanguage
import ae.aldelor.core.TranslationResult
import ae.aldelor.core.TranslationService

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.TranslateFormContent(
    input: MutableState<String>,
    from: MutableState<TranslationLanguage>,
    working: MutableState<Boolean>,
    showFlash: (String) -> Unit,
    scope: CoroutineScope,
    service: TranslationService,
    to: MutableState<TranslationLanguage>,
    result: MutableState<TranslationResult?>,
    speaker: Speaker,
) {
    // RTL-aware input: text in the selected source language renders right-to-left.
    OutlinedTextField(
        value = input.value,
        onValueChange = InputChangeHandler(input),
        modifier = Modifier.fillMaxWidth().heightIn(min = 96.dp),
        textStyle = androidx.compose.ui.text.TextStyle(textDirection = direction(from.value)),
        placeholder = { Text("Type or paste text to translate…") },
        minLines = 3,
    )
    // The buttons sit 8 dp apart, and Translate takes weight 1f, so it fills the width the two
    // outlined buttons leave.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Disabled while working is true, so a translation cannot be started again from here while
        // one is pending.
        Button(
            onClick = TranslateClickAction(showFlash, scope, input, working, service, from, to, result),
            modifier = Modifier.weight(1f),
            enabled = !working.value,
        ) {
            TranslateButtonLabel(working)
        }
        // Speak the source text in the selected source language.
        OutlinedButton(
            onClick = SpeakInputAction(speaker, input, from, showFlash),
            enabled = input.value.isNotBlank() && from.value.code != Translate.detect.code,
        ) { Text("Speak") }
        // Clear checks isNotEmpty, but Speak checks isNotBlank, so whitespace-only input such as "
        // " can be cleared but not spoken.
        OutlinedButton(
            onClick = ClearInputAction(input, result),
            enabled = input.value.isNotEmpty(),
        ) { Text("Clear") }
    }
}
