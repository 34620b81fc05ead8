/*
 * Shows a translated answer's text in the titleMedium style, with text direction taken from the
 * current target language.
 */
package ae.aldelor.ui

import ae.aldelor.core.TranslationLanguage
import ae.aldelor.core.TranslationResult

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// The translated text itself, rendered LTR/RTL to match the target language.
@Composable
internal fun TranslationResultText(
    answer: TranslationResult,
    to: MutableState<TranslationLanguage>,
) {
    // answer must be TranslationResult.Translated; for any other subtype, the cast throws during
    // composition.
    Text(
        text = (answer as TranslationResult.Translated).text,
        style = MaterialTheme.typography.titleMedium.copy(textDirection = direction(to.value)),
    )
}
