/*
 * Function object that writes typed percent text into PercentFields.solvePercent.
 */
package ae.aldelor.ui

private class SolvePercentInputChange(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(it: String) {
        f.solvePercent = it
    }
}
