package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the selected QR kind. */
internal val QRScreenKindState: () -> MutableState<QRKind> = {
    mutableStateOf(QRKind.LINK)
}
