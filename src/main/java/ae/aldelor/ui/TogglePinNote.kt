/*
 * Flips the pinned flag through copy, so every other field stays the same.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note

internal object TogglePinNote : (Note) -> Note {
    override fun invoke(it: Note): Note = it.copy(pinned = !it.pinned)
}
