/*
 * Binds a key to onKey, so a press needs no argument.
 */
package ae.aldelor.ui

internal class KeyPressAction(
    private val onKey: (Key) -> Unit,
    private val key: Key,
) : () -> Unit {
    override fun invoke() {
        onKey(key)
    }
}
