/*
 * Writes the edited solve-percent string straight into the holder.
 */
package ae.aldelor.ui

internal class SolvePercentSetter(private val fields: PercentFields) : (String) -> Unit {

    override operator fun invoke(it: String) {
        fields.solvePercent = it
    }
}
