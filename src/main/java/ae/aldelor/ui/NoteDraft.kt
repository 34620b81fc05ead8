package ae.aldelor.ui

import ae.aldelor.core.Note
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The note open in the editor: every edit sets [note], and the editor shows the latest one. */
class NoteDraft(note: Note) {
    var note by mutableStateOf(note)
}
