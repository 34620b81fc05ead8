package ae.aldelor.ui

import ae.aldelor.core.TranslationResult

import androidx.compose.runtime.MutableState

// Clears the input text field and the previous answer.
internal class ClearInputAction(
    private val input: MutableState<String>,
    private val result: MutableState<TranslationResult?>,
) : () -> Unit {
    override fun invoke() {
        input.value = ""
        // The old answer is cleared too, so it never outlives the text it came from.
        result.value = null
    }
}
