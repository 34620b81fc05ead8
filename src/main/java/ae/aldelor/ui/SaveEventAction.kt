/*
 * Writes the typed event text to every marked day in the store, reloads the events map from the
 * store, and flashes a message that depends on whether the text is blank and how many days are
 * marked.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.Store
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class SaveEventAction(
    private val store: Store,
    private val showFlash: (String) -> Unit,
    private val marked: MutableState<Set<LocalDate>>,
    private val eventText: MutableState<String>,
    private val events: MutableState<Map<String, String>>,
) : () -> Unit {
    override fun invoke() {
        // The same text goes to each day's key, and blank text is written too, which the messages
        // below treat as removal; with no marked days nothing is written, but a flash still shows.
        for (day in marked.value) {
            store.setEvent(CalendarKit.dayKey(day), eventText.value)
        }
        // Reloading after all writes keeps the events state equal to what the store holds.
        events.value = store.events()
        showFlash(
            when {
                // Blank cases are checked first: blank text on 3 days gives "Cleared 3 days" and
                // on 1 day "Event removed"; text on 2 days gives "Saved on 2 days".
                eventText.value.isBlank() && marked.value.size > 1 ->
                    "Cleared ${marked.value.size} days"
                eventText.value.isBlank() -> "Event removed"
                marked.value.size > 1 -> "Saved on ${marked.value.size} days"
                else -> "Event saved"
            }
        )
    }
}
