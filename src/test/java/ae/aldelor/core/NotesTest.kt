/*
 * Checks notes on a Robolectric context. Blocks must survive the JSON round trip, and text that
 * isn't block JSON must come back as one text block. Title, preview and counts are drawn from the
 * blocks. Store holds the notes with search, trash and settings, and is closed at the end.
 */
package ae.aldelor.core

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Notes: the block JSON, what a note shows, and the stored notes with their trash. */
@RunWith(RobolectricTestRunner::class)
class NotesTest {

    private val grid = GridTable(listOf("Item", "Qty"), listOf(listOf("Tea", "2")))
    /**
     * The text opens with a blank line and a padded title, which tests trimming and a preview
     * taken from after the blank line.
     */
    private val note = Note(blocks = listOf(NoteBlock.text("\n  Shopping \n\nmilk and bread"), NoteBlock.table(grid)))

    @Test
    fun blocksSurviveJsonAndBadJsonStaysText() {
        assertEquals(note.blocks, Note.decodeBlocks(note.encodeBlocks()))
        assertEquals(listOf("plain words"), Note.decodeBlocks("plain words").map { it.textValue })
        // One bad block (an id that is no UUID) keeps the whole text rather than dropping it.
        val bad = """[{"text":{"id":"x","_0":"hi"}}]"""
        assertEquals(listOf(bad), Note.decodeBlocks(bad).map { it.textValue })
        val rich = """[{"text":{"id":"0B7A3C1E-1111-4A2B-9C3D-0123456789AB","_0":{"plain":"from rich text"}}}]"""
        assertEquals("from rich text", Note.decodeBlocks(rich).single().textValue)
        assertEquals("", Note.decodeBlocks("").single().textValue)
    }

    @Test
    fun titlePreviewAndCounts() {
        assertEquals("Shopping", note.title)
        assertEquals("milk and bread", note.preview)
        assertEquals(1, note.tableCount)
        // Eight words: four from the text plus Item, Qty, Tea and 2 from the table.
        assertEquals(8, note.wordCount)
        // With no usable text, the title comes from the table's first header cell.
        assertEquals("Item", Note(blocks = listOf(NoteBlock.text(" \n"), NoteBlock.table(grid))).title)
        assertEquals("New Note", Note(blocks = emptyList()).title)
    }

    @Test
    fun storeKeepsNotesAndTheTrash() {
        val store = Store(ApplicationProvider.getApplicationContext())
        val saved = store.createNote(note)!!
        val other = store.createNote(Note(blocks = listOf(NoteBlock.text("Rent due"))))!!
        assertEquals(note.blocks, store.note(saved.id)!!.blocks)
        // The search is trimmed, ignores case and reaches into table cells.
        assertEquals(listOf(saved.id), store.notes(search = " TEA ").map { it.id })
        assertTrue(store.moveNoteToTrash(other.id))
        assertEquals(listOf(saved.id), store.notes().map { it.id })
        assertEquals(1, store.trashCount())
        assertEquals(1, store.emptyTrash())
        assertNull(store.note(other.id))

        assertTrue(store.setSetting("clock24", true))
        assertTrue(store.setting("clock24", false))
        assertEquals("sat-sun", store.setting("weekend") ?: "sat-sun")
        store.close()
    }
}
