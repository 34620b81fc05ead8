/*
 * Returns the note from withBlocks with one new blank-grid table block appended after its existing
 * blocks.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import ae.aldelor.core.NoteBlock

internal object AppendTableBlock : (Note) -> Note {
    override fun invoke(it: Note): Note =
        withBlocks(it, it.blocks + NoteBlock.table(blankGrid()))
}
