/*
 * Shows one note for editing and carries out its actions. NoteEditor keeps a NoteDraft per id,
 * filled from the store, or a blank Note when the store has none. Every edit replaces draft.note,
 * and that redraws the page. The block actions are built from a block's index and the shared
 * draft, and NoteMenu and TableBlock receive the same draft, so cell edits, trash and restore all
 * change one note. The draft goes back to the store through NoteEditorDisposeEffect, both when the
 * composition leaves and when close runs its dispose before onClose.
 */
package ae.aldelor.ui

import ae.aldelor.core.Note
import ae.aldelor.core.NoteBlock
import ae.aldelor.core.Store
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * One note: its paragraphs and tables, the paste menu, pin, and the note menu (copy, trash, or
 * restore and delete forever for a note in the trash). The note is saved on leaving.
 */
@Composable
internal fun NoteEditor(store: Store, id: Long, flash: String?, showFlash: (String) -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val tint = Screen.NOTES.tint
    // Keyed on id, so opening another note builds a new draft rather than reusing the old one.
    val draft = remember(id) { NoteDraft(store.note(id) ?: Note()) }
    val note = draft.note
    // Decides whether the fields are read-only and which actions and menu items appear.
    val trashed = note.deletedAt != null
    // These three flags are passed to NoteMenu and the purge dialog, which open and clear them.
    val menuOpen = remember { mutableStateOf(false) }
    val pasteOpen = remember { mutableStateOf(false) }
    val confirmPurge = remember { mutableStateOf(false) }
    // The paragraph a paste goes into: the one last written in; none yet means the end of the note.
    var focusedId by remember { mutableStateOf<String?>(null) }
    // Keyed on draft, so a new draft ends the old effect and starts a fresh one.
    DisposableEffect(draft) { NoteEditorDisposeEffect(draft, store) }
    // Saved before the list reads the store again.
    val close = {
        NoteEditorDisposeEffect(draft, store).dispose()
        onClose()
    }
    // System back takes the same route as the Back button, including the save.
    BackHandler(onBack = close)
    // Reads the clipboard, using an empty string when it is empty. at is -1 when nothing has had
    // focus or the focused block is gone, so here is null and the paste goes to the end of the
    // note.
    val paste = { kind: PasteKind ->
        pasteOpen.value = false
        val pasted = NotePaste.prepare(kind, Clip.read(context).orEmpty())
        val blocks = draft.note.blocks
        val at = blocks.indexOfFirst { it.id == focusedId }
        val here = blocks.getOrNull(at)
        when {
            // A null result shows only this message, because pasted?.let below then does nothing.
            pasted == null -> showFlash("Nothing to paste")
            here == null -> draft.note = withBlocks(draft.note, NotePaste.atEnd(blocks, pasted))
            // Blocks are placed after the focused paragraph, not inside it.
            pasted is Pasted.Blocks -> InsertBlocks(here, draft)(pasted.blocks)
            pasted is Pasted.Words -> {
                val old = here.textValue
                // Words join the focused paragraph on a new line: "a" plus "b" gives "a\nb", "a\n"
                // plus "b" also gives "a\nb", and an empty paragraph gives just "b".
                val joined = if (old.isEmpty()) pasted.text else old + (if (old.endsWith("\n")) "" else "\n") + pasted.text
                RestructureTextBlock(at, here, draft)(joined)
            }
        }
        pasted?.let { showFlash(it.message) }
    }
    // The subtitle shows the word count, or that the note is in the trash.
    KhPage(note.title, if (trashed) "In the trash" else "${note.wordCount} words", tint) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = close) { Text("Back") }
            Spacer(Modifier.weight(1f))
            if (!trashed) {
                // Pinning writes to the store at once instead of waiting for the save on leaving.
                IconButton(onClick = {
                    draft.note = TogglePinNote(draft.note)
                    store.updateNote(draft.note)
                }) {
                    Icon(
                        if (note.pinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                        contentDescription = (if (note.pinned) "Unpin" else "Pin").T(),
                        tint = tint,
                    )
                }
                // The Box anchors the paste dropdown to its button.
                Box {
                    TextButton(onClick = { pasteOpen.value = true }) { Text("Paste…") }
                    DropdownMenu(expanded = pasteOpen.value, onDismissRequest = { pasteOpen.value = false }) {
                        PasteKind.entries.forEach { kind ->
                            DropdownMenuItem(text = { Text(kind.label) }, onClick = { paste(kind) })
                        }
                    }
                }
            }
            Box {
                IconButton(onClick = { menuOpen.value = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Note menu".T())
                }
                // Placed in the same Box as the icon, so the note menu drops down from it.
                NoteMenu(store, note, draft, menuOpen, confirmPurge, showFlash, onClose)
            }
        }
        flash?.let { Text(it, color = tint) }
        // Blocks are drawn in order, and each action receives its position as it is in this
        // composition.
        note.blocks.forEachIndexed { index, block ->
            key(block.id) {
                when (block) {
                    is NoteBlock.Text -> {
                        // Gaining focus records this block as the paste target. Losing focus does
                        // not clear it, so the last paragraph written in stays the target.
                        OutlinedTextField(
                            value = block.value,
                            onValueChange = ReplaceTextBlock(index, block, draft),
                            modifier = Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) focusedId = block.id },
                            readOnly = trashed,
                            placeholder = { Text("Write here") },
                        )
                        if (!trashed) {
                            Row {
                                TextButton(onClick = ConvertBlock(index, draft, showFlash)) { Text("Make Table") }
                                TextButton(onClick = RemoveTextBlock(index, draft)) { Text("Remove Text") }
                            }
                        }
                    }
                    is NoteBlock.Table -> TableBlock(index, block, draft, trashed, showFlash)
                }
            }
        }
        // New text and table blocks always go at the end of the note.
        if (!trashed) {
            Row {
                TextButton(onClick = { draft.note = AppendTextBlock(draft.note) }) { Text("Add Text") }
                TextButton(onClick = { draft.note = AppendTableBlock(draft.note) }) { Text("Add Table") }
            }
        }
    }
    // The dialog stays open while confirmPurge is true. Both the dismiss action and Cancel clear
    // it through CancelPurge.
    if (confirmPurge.value) {
        AlertDialog(
            onDismissRequest = CancelPurge(confirmPurge),
            title = { Text("Delete this note forever?") },
            text = { Text("It cannot be brought back.") },
            confirmButton = {
                TextButton(onClick = PurgeNote(store, note, onClose, confirmPurge)) {
                    Text("Delete Forever", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = CancelPurge(confirmPurge)) { Text("Cancel") } },
        )
    }
}

/** The note menu: copy in three forms, then trash, or restore and delete forever in the trash. */
@Composable
private fun NoteMenu(
    store: Store,
    note: Note,
    draft: NoteDraft,
    menuOpen: MutableState<Boolean>,
    confirmPurge: MutableState<Boolean>,
    showFlash: (String) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
        // Each copy action works on the note as it was at this composition.
        DropdownMenuItem(text = { Text("Copy as Plain Text") }, onClick = CopyNotePlainText(context, note, showFlash, menuOpen))
        DropdownMenuItem(text = { Text("Copy as Markdown") }, onClick = CopyNoteMarkdown(context, note, showFlash, menuOpen))
        DropdownMenuItem(text = { Text("Copy as HTML") }, onClick = CopyNoteHtml(context, note, showFlash, menuOpen))
        if (note.deletedAt == null) {
            // The flash names the count, so a list of several ids gets the plural form.
            DropdownMenuItem(
                text = { Text("Move to Trash") },
                onClick = TrashNote(menuOpen, store, draft, note) { ids ->
                    showFlash(if (ids.size == 1) "Note moved to the trash" else "${ids.size} notes moved to the trash")
                    onClose()
                },
            )
        } else {
            // Restore acts at once, while Delete Forever only raises the confirmation dialog.
            DropdownMenuItem(text = { Text("Restore") }, onClick = RestoreNote(menuOpen, store, note, draft, onClose, showFlash))
            DropdownMenuItem(text = { Text("Delete Forever") }, onClick = ShowPurgeConfirm(menuOpen, confirmPurge))
        }
    }
}

/** A table block: its cells to edit, rows and columns to add, back to text, or removed. */
@Composable
private fun TableBlock(index: Int, block: NoteBlock.Table, draft: NoteDraft, readOnly: Boolean, showFlash: (String) -> Unit) {
    val grid = block.grid
    // Every cell or structure edit returns a new grid, and set puts it in place of this block.
    val set = ReplaceWithTable(index, block, draft)
    // Cells have a fixed width, so wide tables scroll sideways instead of squeezing.
    Column(Modifier.horizontalScroll(rememberScrollState())) {
        // The header row is drawn only when the grid has one, and its cells are edited through
        // setHeader.
        if (grid.hasHeader) {
            Row {
                grid.header.forEachIndexed { c, cell ->
                    Cell(cell, readOnly, header = true) { set(grid.setHeader(c, it)) }
                }
            }
        }
        // Rows shorter than columnCount are padded with blank cells: with three columns, the row
        // ["a","b"] shows a blank third cell, and typing there goes to setCell(r, 2, …).
        grid.rows.forEachIndexed { r, row ->
            Row {
                (0 until grid.columnCount).forEach { c ->
                    Cell(row.getOrElse(c) { "" }, readOnly, header = false) { set(grid.setCell(r, c, it)) }
                }
            }
        }
    }
    if (!readOnly) {
        Row {
            TextButton(onClick = { set(grid.addRow()) }) { Text("Add Row") }
            // normalise runs on the widened grid before it is stored.
            TextButton(onClick = { set(grid.addColumn().normalise()) }) { Text("Add Column") }
        }
        Row {
            // Turning the table back into text and removing it are offered only outside the trash,
            // like the row and column buttons.
            TextButton(onClick = TableToText(index, block, showFlash, draft)) { Text("Make Text") }
            TextButton(onClick = RemoveTableBlock(index, draft)) { Text("Remove Table") }
        }
    }
}

/**
 * A single-line, fixed-width cell field, in semibold for header cells.
 */
@Composable
private fun Cell(value: String, readOnly: Boolean, header: Boolean, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.width(140.dp),
        readOnly = readOnly,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyMedium.copy(fontWeight = if (header) FontWeight.SemiBold else FontWeight.Normal),
    )
}
