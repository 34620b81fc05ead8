/*
 * Turns a tapped preset percent into tip rate text, e.g. 15 becomes "15".
 */
package ae.aldelor.ui

internal class TipToolQuickPercentSelect(private val fields: PercentFields) : (Int) -> Unit {
    override fun invoke(value: Int) { fields.tipRate = value.toString() }
}
