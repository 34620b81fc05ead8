package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the password the user is typing. */
internal val QRScreenPasswordState: () -> MutableState<String> = {
    mutableStateOf("")
}
