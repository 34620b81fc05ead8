/*
 * Drives the Notes tab through creating, pinning, pasting, table conversion, trash and copying,
 * then restarts the activity and reads Store to prove each result was saved. Pastes go through the
 * real clipboard: paste sets a clip and then picks one PasteKind from the Paste… menu. The shape
 * helper turns a stored note into texts and grids, so a whole note can be compared in one
 * assertEquals. The last test calls NotePaste directly to fix how text is sorted into tables or
 * words, how list markers are rewritten, and where pasted blocks go in a note.
 */
package ae.aldelor.ui

import ae.aldelor.MainActivity
import ae.aldelor.core.GridTable
import ae.aldelor.core.Note
import ae.aldelor.core.NoteBlock
import ae.aldelor.core.Store
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Notes, each job from the start (Notes tab), the store read again after a restart; then the paste rules. */
@RunWith(RobolectricTestRunner::class)
class NotesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A new Store on each read, so the checks after restart() see what was written.
     */
    private val store get() = Store(rule.activity)
    private val clipboard get() = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Matches the clickable "Notes" node, because the same word can appear elsewhere as plain
     * text.
     */
    private fun notesTab() { rule.onNode(hasText("Notes") and hasClickAction()).performClick(); rule.waitForIdle() }
    private fun click(text: String, at: Int = 0) {
        val node = rule.onAllNodesWithText(text)[at]
        // performScrollTo fails on a node that is not inside a scrolling container, so it is only
        // tried when such a container sits above the node.
        if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
        node.performClick(); rule.waitForIdle()
    }
    /**
     * The items are in the note menu, which is opened first each time.
     */
    private fun menu(item: String) { rule.onNodeWithContentDescription("Note menu").performClick(); rule.waitForIdle(); click(item) }
    /**
     * The top edge in the root, used to compare list order.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun newNote(text: String) {
        click("New Note")
        // Typed into the first editable field of the new note; the stored titles later show that
        // the first line becomes the title.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(text)
        rule.waitForIdle()
    }

    private fun paste(clip: String, kind: PasteKind) {
        clipboard.setPrimaryClip(ClipData.newPlainText("test", clip))
        click("Paste…"); click(kind.label)
    }

    /**
     * After the recreate the Notes tab is opened again for the next checks.
     */
    private fun restart() { rule.activityRule.scenario.recreate(); rule.waitForIdle(); notesTab() }

    /**
     * A table block becomes its GridTable and any other block its text, so a note compares as a
     * plain list.
     */
    private fun shape(note: Note) = note.blocks.map { if (it is NoteBlock.Table) it.grid else it.textValue }

    @Test
    fun createTypeAndFindAgainPinnedFirst() {
        notesTab()
        rule.onNodeWithText("No notes yet").assertExists()
        newNote("Groceries\nmilk and eggs"); click("Back")
        newNote("Rent\npaid on the 1st"); click("Back")
        rule.onNodeWithText("milk and eggs").assertExists()
        // Rent was created later, so it is listed above Groceries.
        assertTrue(top("Rent") < top("Groceries"))                      // newest first
        click("Groceries"); rule.onNodeWithContentDescription("Pin").performClick(); click("Back")
        assertTrue(top("Groceries") < top("Rent"))                      // pinned first
        // The order and the pin survive the recreate, so they come from the store.
        restart()
        assertTrue(top("Groceries") < top("Rent"))
        rule.onNodeWithContentDescription("Pinned").assertExists()
        assertEquals(listOf("Groceries" to true, "Rent" to false), store.notes().map { it.title to it.pinned })
        // The note keeps its title line inside its single text block.
        assertEquals("Rent\npaid on the 1st", store.notes()[1].blocks.single().textValue)
    }

    @Test
    fun pasteInSevenWaysAndAnEmptyClipboard() {
        notesTab(); click("New Note")
        paste("Shopping list", PasteKind.PLAIN)
        // Tab-separated lines whose first row is a header become a table with the headers Item and
        // Qty.
        paste("Item\tQty\nTea\t2\nMilk\t1", PasteKind.PASTE)
        // Pastes of words join the same text block until a table comes between them, as the
        // expected list shows.
        paste("- bread\n\n- butter", PasteKind.BULLETED)
        paste("Wash\r\nDry", PasteKind.NUMBERED)
        paste("- [ ] milk\n[x] jam", PasteKind.CHECKLIST)
        // Plain lines pasted as a table become a single column with no header, and the blank line
        // is dropped.
        paste("red\n\ngreen", PasteKind.TABLE)
        // Cleaning removes the zero-width space, turns the no-break space into a space, trims the
        // ends of lines and reduces a run of blank lines to one.
        paste("\u200Bsoap\u00A0bar  \n\n\n\nrinse\n", PasteKind.CLEAN)
        paste("", PasteKind.PASTE)                                        // nothing happens
        // The separator row of a Markdown table marks its header.
        paste("| Day | Hours |\n|---|---|\n| Mon | 8 |", PasteKind.PASTE)
        // Pasted as a table, the prose line "Trip" stays a text block ahead of the table.
        paste("Trip\n\n| City | Nights |\n|---|---|\n| Rome | 3 |\n| Paris | 2 |", PasteKind.TABLE)
        rule.onNodeWithText("Tea").assertExists()                         // a table cell
        click("Back"); restart()
        // In the list pastes, blank lines are dropped, "\r\n" splits like "\n", and "[x]" comes
        // back unticked as ☐.
        assertEquals(
            listOf(
                "Shopping list",
                GridTable(listOf("Item", "Qty"), listOf(listOf("Tea", "2"), listOf("Milk", "1"))),
                "• bread\n• butter\n1. Wash\n2. Dry\n☐ milk\n☐ jam",
                GridTable(rows = listOf(listOf("red"), listOf("green"))),
                "soap bar\n\nrinse",
                GridTable(listOf("Day", "Hours"), listOf(listOf("Mon", "8"))),
                "Trip",
                GridTable(listOf("City", "Nights"), listOf(listOf("Rome", "3"), listOf("Paris", "2"))),
            ),
            shape(store.notes().single()),
        )
    }

    @Test
    fun textToTableAndBackAndRemoveABlock() {
        // The spaced dashes split each line into two cells.
        notesTab(); newNote("Rent - 1200\nFood - 300")
        click("Make Table")
        rule.onNodeWithText("1200").assertExists()
        // Turned back into text, the cells are joined with tabs, as the stored text shows.
        click("Make Text")
        click("Remove Text", at = 1)                                     // the empty paragraph under the table
        // A table that is added and removed right away leaves nothing behind.
        click("Add Table"); click("Remove Table")
        click("Back"); restart()
        assertEquals(listOf("Rent\t1200\nFood\t300"), shape(store.notes().single()))
        click("Rent\t1200"); click("Make Table"); click("Back")         // the table is kept too
        // Converting the stored text again gives a table with no header, followed by an empty
        // paragraph.
        assertEquals(listOf(GridTable(rows = listOf(listOf("Rent", "1200"), listOf("Food", "300"))), ""), shape(store.notes().single()))
    }

    @Test
    fun trashRestoreAndPurgeAfterConfirming() {
        notesTab()
        newNote("Keep this"); click("Back")
        newNote("Old receipts"); menu("Move to Trash")
        rule.onNodeWithText("Keep this").assertExists()
        // A note moved to the trash is gone from the list.
        assertEquals(0, rule.onAllNodesWithText("Old receipts").fetchSemanticsNodes().size)
        // The trash count is part of the button's label.
        click("Trash (1)"); click("Old receipts"); menu("Restore")
        rule.onNodeWithText("The trash is empty").assertExists()
        click("Back to Notes"); click("Old receipts"); menu("Move to Trash")
        click("Trash (1)"); click("Old receipts"); menu("Delete Forever")
        // Cancel on the confirm dialog keeps the note in the trash.
        click("Cancel")                                                   // not yet
        assertEquals(1, store.trashCount())
        menu("Delete Forever")
        // The dialog's button has the same text as the menu item, so it is matched inside the
        // dialog.
        rule.onNode(hasText("Delete Forever") and hasAnyAncestor(isDialog())).performClick(); rule.waitForIdle()
        rule.onNodeWithText("The trash is empty").assertExists()
        restart()
        assertEquals(listOf("Keep this"), store.notes().map { it.title })
        // Both the deleted note and the empty trash are still so after the restart.
        assertEquals(0, store.trashCount())
    }

    @Test
    fun copyAsPlainTextMarkdownAndHtml() {
        notesTab(); newNote("Tea party\nat four")
        paste("Name\tQty\nCake\t2", PasteKind.PASTE)                      // after the paragraph written in
        menu("Copy as Markdown")
        // Markdown keeps the paragraph lines, adds a blank line, and writes the table with a ---
        // separator for each column.
        assertEquals("Tea party\nat four\n\n| Name | Qty |\n| --- | --- |\n| Cake | 2 |", clipboard.primaryClip!!.getItemAt(0).text.toString())
        menu("Copy as Plain Text")
        val plain = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // Plain text pads each cell to its column's width, 4 for Name and 3 for Qty, puts two
        // spaces between columns, and underlines the headers with box lines of the same width.
        assertEquals("Tea party\nat four\n\nName  Qty\n────  ───\nCake  2", plain)
        menu("Copy as HTML")
        val item = clipboard.primaryClip!!.getItemAt(0)
        // The HTML clip has styled paragraphs and a table, and its plain text equals the Plain
        // Text copy.
        assertTrue(item.htmlText, "<p style=\"margin:0 0 8px 0;\">Tea party</p>" in item.htmlText && "<table" in item.htmlText)
        assertEquals(plain, item.text.toString())
        click("Back"); restart()
        assertEquals(listOf("Tea party\nat four", GridTable(listOf("Name", "Qty"), listOf(listOf("Cake", "2")))), shape(store.notes().single()))
    }

    @Test
    fun pasteRules() {
        // The casts throw if the other kind comes back, so grid and words also check which kind
        // was returned.
        fun grid(kind: PasteKind, text: String) = ((NotePaste.prepare(kind, text) as Pasted.Blocks).blocks.single() as NoteBlock.Table).grid
        fun words(kind: PasteKind, text: String) = (NotePaste.prepare(kind, text) as Pasted.Words).text
        val teaMilk = listOf(listOf("Tea", "2"), listOf("Milk", "1"))
        // Tables are found from tabs, commas, pipes and spaced dashes; prose stays words.
        for (text in listOf("Tea\t2\nMilk\t1", "Tea, 2\nMilk, 1", "| Tea | 2 |\n| Milk | 1 |", "Tea - 2\nMilk - 1")) {
            // The input text is passed as the assertion message, so a failing case names its
            // separator.
            assertEquals(text, teaMilk, grid(PasteKind.PASTE, text).rows)
        }
        // A single line with a comma and a spaced dash stays as words.
        assertEquals("Hello, world - again", words(PasteKind.PASTE, "Hello, world - again"))
        // PLAIN turns "\r\n" into "\n" and keeps the tabs.
        assertEquals("Tea\t2\nMilk\t1", words(PasteKind.PLAIN, "Tea\t2\r\nMilk\t1"))
        // Nothing to give: blank, or only invisible characters when cleaning up.
        for (kind in PasteKind.entries) assertNull(NotePaste.prepare(kind, " \r\n "))
        assertNull(NotePaste.prepare(PasteKind.CLEAN, "\u200B\uFEFF"))
        // Lists: old markers off, numbers counted over the kept lines, figures that are no marker kept.
        assertEquals("1. one\n2. two\n3. three", words(PasteKind.NUMBERED, "1. one\n\n2) two\n٣. three"))
        // 2024, 3.5, -5 and *bold* each stay whole under their bullet.
        assertEquals("• 2024\n• 3.5 kg\n• -5\n• *bold*", words(PasteKind.BULLETED, "2024\n3.5 kg\n-5\n*bold*"))
        // Ticked and unticked boxes both come back unticked; "[y]" is not a box marker, so it
        // stays in the text.
        assertEquals("☐ milk\n☐ jam\n☐ tea\n☐ [y] eggs", words(PasteKind.CHECKLIST, "- [ ] milk\n* [x] jam\n☑ tea\n[y] eggs"))
        // Lines that hold only a marker are not counted as items, so the count is one.
        assertEquals("Pasted 1 item as a checklist", NotePaste.prepare(PasteKind.CHECKLIST, "☐\n1.\n1. eggs")!!.message)
        // As a table: a table inside prose keeps the prose; plain lines become one column.
        val mixed = NotePaste.prepare(PasteKind.TABLE, "Intro\n\nA\tB\n1\t2") as Pasted.Blocks
        assertEquals(listOf("Intro", ""), mixed.blocks.map { it.textValue })
        assertEquals("Pasted 1 table", mixed.message)
        // The dash of "- green" is removed in the second row, and the blank line is dropped.
        assertEquals(listOf(listOf("red"), listOf("green")), grid(PasteKind.TABLE, "red\n\n- green").rows)
        // The leading no-break space becomes a plain space and stays. Trailing spaces, the
        // zero-width space and the blank tail are removed, and four newlines become one blank
        // line.
        assertEquals(" a\n\nb", NotePaste.cleanUp("\u00A0a  \n\n\n\nb\u200B\n \n"))
        // Splicing: after a written paragraph, before an empty one, at the end for an unknown id.
        val written = NoteBlock.text("x"); val empty = NoteBlock.text(""); val table = NoteBlock.table(GridTable(rows = teaMilk))
        // When the target is a written paragraph, the blocks go after it.
        assertEquals(listOf(written, table, empty), NotePaste.intoParagraph(listOf(written, empty), written.id, listOf(table)))
        // When the target is an empty paragraph, the blocks go before it, which gives the same
        // list here.
        assertEquals(listOf(written, table, empty), NotePaste.intoParagraph(listOf(written, empty), empty.id, listOf(table)))
        // An unknown id adds the blocks at the end.
        assertEquals(listOf(written, table), NotePaste.intoParagraph(listOf(written), "none", listOf(table)))
        // Words pasted at the end join the last text block with a newline.
        assertEquals(listOf("x\ny"), NotePaste.atEnd(listOf(written), Pasted.Words("y", "")).map { it.textValue })
        // Blocks pasted at the end go before a trailing empty paragraph.
        assertEquals(listOf(written, table, empty), NotePaste.atEnd(listOf(written, empty), Pasted.Blocks(listOf(table), "")))
    }
}
