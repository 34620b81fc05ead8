package ae.aldelor.ui

import ae.aldelor.core.NoteBlock

/**
 * What a paste comes back as, ready to be spliced in: either text, or whole
 * blocks, each with a message describing what was pasted.
 */
sealed class Pasted {
    /**
     * A message reads, for example, "Pasted 3 items as a checklist".
     */
    abstract val message: String

    /**
     * The text joins a paragraph, while Blocks are added as blocks.
     */
    data class Words(val text: String, override val message: String) : Pasted()

    data class Blocks(val blocks: List<NoteBlock>, override val message: String) : Pasted()
}
