package ae.aldelor.ui

import androidx.compose.runtime.MutableState

// Keeps the typed text in the form's input state.
internal class InputChangeHandler(private val input: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        input.value = text
    }
}
