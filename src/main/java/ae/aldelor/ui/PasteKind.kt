package ae.aldelor.ui

/**
 * How a paste is laid out, with the label shown for each choice.
 */
enum class PasteKind(
    val label: String,
) {
    /**
     * PASTE picks a table or plain text by itself. The other kinds force a layout.
     */
    PASTE("Paste"),
    PLAIN("Paste as Plain Text"),
    TABLE("Paste as Table"),
    BULLETED("Paste as Bulleted List"),
    NUMBERED("Paste as Numbered List"),
    CHECKLIST("Paste as Checklist"),
    CLEAN("Paste and Clean Up"),
}
