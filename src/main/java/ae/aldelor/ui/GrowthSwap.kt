/*
 * Exchanges the growth start and end texts, holding start in a temporary.
 */
package ae.aldelor.ui

internal class GrowthSwap(private val f: PercentFields) : () -> Unit {
    override fun invoke() {
        val s = f.growthStart; f.growthStart = f.growthEnd; f.growthEnd = s
    }
}
