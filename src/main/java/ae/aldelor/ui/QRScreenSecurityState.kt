package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the selected security type, WPA by default. */
internal val QRScreenSecurityState: () -> MutableState<String> = {
    mutableStateOf("WPA")
}
