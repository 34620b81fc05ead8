/*
 * A no-argument callback that passes its stored date to onShow each time it runs.
 */
package ae.aldelor.ui

import java.time.LocalDate

internal class HijriShowAction(@JvmField val onShow: (LocalDate) -> Unit, @JvmField val found: LocalDate) : () -> Unit {
    override operator fun invoke() { onShow(found) }
}
