package ae.aldelor.ui

import androidx.compose.runtime.MutableState

/** Selects the zone and closes the chooser. */
internal class ZoneSelectAction(
    private val onSelect: (String) -> Unit,
    private val id: String,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The selection is reported first, then the chooser closes on every tap.
     */
    override fun invoke() { onSelect(id); open.value = false }
}
