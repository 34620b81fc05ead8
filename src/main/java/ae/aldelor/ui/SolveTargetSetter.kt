/*
 * Stores the chosen PercentMath.SolveTarget on the holder's solveTarget field, replacing the
 * previous one.
 */
package ae.aldelor.ui

import ae.aldelor.core.PercentMath

internal class SolveTargetSetter(private val fields: PercentFields) : (PercentMath.SolveTarget) -> Unit {

    override operator fun invoke(it: PercentMath.SolveTarget) {
        fields.solveTarget = it
    }
}
