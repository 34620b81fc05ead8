/*
 * Swaps expected and measured texts, so expected 10, measured 12 becomes 12 and 10.
 */
package ae.aldelor.ui

internal class ToleranceSwap(private val fields: PercentFields) : () -> Unit {
    override fun invoke() {
        val expected = fields.expected
        fields.expected = fields.measured
        fields.measured = expected
    }
}
