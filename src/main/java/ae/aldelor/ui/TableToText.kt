/*
 * Renders a table block's grid as text with TextTable.text, restructures the draft at index with
 * the result and then flashes a message.
 */
package ae.aldelor.ui

import ae.aldelor.core.NoteBlock
import ae.aldelor.core.TextTable

internal class TableToText(
    private val index: Int,
    private val block: NoteBlock,
    private val showFlash: (String) -> Unit,
    private val draft: NoteDraft
) : () -> Unit {
    override fun invoke() {
        restructure(
            draft,
            index,
            NoteBlock.text(TextTable.text((block as NoteBlock.Table).grid)),
        )
        showFlash("Table turned back into text")
    }
}
