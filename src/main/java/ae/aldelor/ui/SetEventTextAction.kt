/*
 * Stores each string it receives into the event text state, replacing the previous value.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState

internal class SetEventTextAction(
    private val eventText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        eventText.value = it
    }
}
