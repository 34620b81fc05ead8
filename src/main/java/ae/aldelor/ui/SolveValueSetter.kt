/*
 * Writes the edited solve-value string straight into the holder.
 */
package ae.aldelor.ui

internal class SolveValueSetter(private val fields: PercentFields) : (String) -> Unit {

    override operator fun invoke(it: String) {
        fields.solveValue = it
    }
}
