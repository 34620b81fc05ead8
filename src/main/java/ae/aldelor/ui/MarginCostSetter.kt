/*
 * Writes each edited cost string into the shared holder, unparsed.
 */
package ae.aldelor.ui

internal class MarginCostSetter(private val fields: PercentFields) : (String) -> Unit {

    override operator fun invoke(it: String) {
        fields.cost = it
    }
}
