/*
 * Function object that writes the chosen unknown into PercentFields.solveTarget.
 */
package ae.aldelor.ui

import ae.aldelor.core.PercentMath

private class SolveTargetChange(private val f: PercentFields) : (PercentMath.SolveTarget) -> Unit {
    override fun invoke(it: PercentMath.SolveTarget) {
        f.solveTarget = it
    }
}
