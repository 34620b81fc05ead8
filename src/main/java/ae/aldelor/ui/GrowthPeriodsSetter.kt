/*
 * Change handler that stores each new text as the periods value.
 */
package ae.aldelor.ui

internal class GrowthPeriodsSetter(private val f: PercentFields) : (String) -> Unit {
    override fun invoke(v: String) { f.periods = v }
}
