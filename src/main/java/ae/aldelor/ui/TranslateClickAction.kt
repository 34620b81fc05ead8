package ae.aldelor.ui

import ae.aldelor.core.TranslationLanguage
import ae.aldelor.core.TranslationResult
import ae.aldelor.core.TranslationService

import androidx.compose.runtime.MutableState

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Translates the input from the source to the target language; the service works off the main
// thread, and [working] is on while it does.
internal class TranslateClickAction(
    private val showFlash: (String) -> Unit,
    private val scope: CoroutineScope,
    private val input: MutableState<String>,
    private val working: MutableState<Boolean>,
    private val service: TranslationService,
    private val from: MutableState<TranslationLanguage>,
    private val to: MutableState<TranslationLanguage>,
    private val result: MutableState<TranslationResult?>,
) : () -> Unit {
    override fun invoke() {
        working.value = true
        scope.launch {
            try {
                // The answer, or the reason there is none, replaces the previous one.
                result.value = service.translate(input.value, from.value.code, to.value.code)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showFlash(e.message ?: "The text could not be translated")
            } finally {
                working.value = false
            }
        }
    }
}
