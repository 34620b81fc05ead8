/*
 * Writes the given number into the finder ordinal state as it is.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableIntState

/** Sets the finder ordinal. */
internal class FactsOrdinalSetter(private val ordinal: MutableIntState) {
    operator fun invoke(next: Int) {
        ordinal.intValue = next
    }
}
