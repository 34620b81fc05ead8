/*
 * Writes the typed target percent, margin or markup, into the holder.
 */
package ae.aldelor.ui

internal class MarginTargetSetter(private val fields: PercentFields) : (String) -> Unit {

    override operator fun invoke(it: String) {
        fields.marginTarget = it
    }
}
