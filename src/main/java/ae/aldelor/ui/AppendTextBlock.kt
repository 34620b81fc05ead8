/*
 * Returns the note from withBlocks with one empty text block appended after its existing blocks.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import ae.aldelor.core.NoteBlock

internal object AppendTextBlock : (Note) -> Note {
    override fun invoke(it: Note): Note = withBlocks(it, it.blocks + NoteBlock.text(""))
}
