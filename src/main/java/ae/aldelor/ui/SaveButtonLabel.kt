/*
 * Composable text for the save button, chosen from the typed event text and whether the day
 * already has a saved event.
 */
package ae.aldelor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SaveButtonLabel(
    private val hasSavedEvent: Boolean,
    private val eventText: MutableState<String>,
) {
    @Composable
    operator fun RowScope.invoke() = Text(
        when {
            // Non-blank text is checked first, so editing a day that has an event shows "Save
            // event"; blank text shows "Remove event" only if hasSavedEvent, fixed at
            // construction, is true.
            eventText.value.isNotBlank() -> "Save event"
            hasSavedEvent -> "Remove event"
            else -> "Add event"
        }
    )
}
