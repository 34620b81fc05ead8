package ae.aldelor.ui

import androidx.compose.runtime.Composable

/** Row label for a zone; the device's own zone gets a suffix. */
internal class ZoneChooserLabel(private val id: String, private val deviceZone: String) {
    /**
     * The suffix appears only when the id exactly matches the device zone.
     */
    @Composable
    operator fun invoke() = Text(settingsZoneLabel(id) + if (id == deviceZone) "  · this device" else "")
}
