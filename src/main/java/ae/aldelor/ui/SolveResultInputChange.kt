/*
 * Function object that writes typed result text into PercentFields.solveResult.
 */
package ae.aldelor.ui

private class SolveResultInputChange(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) {
        f.solveResult = it
    }
}
