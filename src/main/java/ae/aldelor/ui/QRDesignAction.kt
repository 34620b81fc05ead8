package ae.aldelor.ui

import ae.aldelor.core.QRDesign
import ae.aldelor.core.Store
import androidx.compose.runtime.MutableState

// Selects a design and remembers the choice in the settings.
internal class QRDesignAction(
    private val design: QRDesign,
    private val store: Store,
    private val designID: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    // Updates the shown choice first, then stores the same id under "qr.design".
    designID.value = design.id
    store.setSetting("qr.design", design.id)
  }
}
