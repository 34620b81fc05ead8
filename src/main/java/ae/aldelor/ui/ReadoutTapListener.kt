package ae.aldelor.ui

import androidx.compose.ui.geometry.Offset

/** Invoked when the user taps the readout zone. */
internal class ReadoutTapListener(private val onTap: () -> Unit) : (Offset) -> Unit {
    /**
     * The tap position is ignored; any tap in the zone fires onTap.
     */
    override fun invoke(offset: Offset) = onTap()
}
