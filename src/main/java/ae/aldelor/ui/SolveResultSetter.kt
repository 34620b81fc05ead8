/*
 * Writes the edited solve-result string straight into the holder.
 */
package ae.aldelor.ui

internal class SolveResultSetter(private val fields: PercentFields) : (String) -> Unit {

    override operator fun invoke(it: String) {
        fields.solveResult = it
    }
}
