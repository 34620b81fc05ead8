package ae.aldelor.ui

// Forwards a message reported by the speaker to the flash display.
internal class ShowFlashCallback(private val showFlash: (String) -> Unit) : (String) -> Unit {
    /**
     * Lets the speaker report any message string straight to the flash display.
     */
    override fun invoke(message: String) {
        showFlash(message)
    }
}
