/*
 * Function object that writes typed value text into PercentFields.solveValue.
 */
package ae.aldelor.ui

private class SolveValueInputChange(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) {
        f.solveValue = it
    }
}
