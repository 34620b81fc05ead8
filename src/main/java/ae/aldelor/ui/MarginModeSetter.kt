/*
 * Stores the mode picked in the margin pills on the holder.
 */
package ae.aldelor.ui

internal class MarginModeSetter(private val fields: PercentFields) : (MarginMode) -> Unit {

    override operator fun invoke(mode: MarginMode) {
        fields.marginMode = mode
    }
}
