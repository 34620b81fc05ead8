/*
 * Copies the upcoming dates to the clipboard and then reports this through the flash callback.
 */
package ae.aldelor.ui

import android.content.Context
import java.time.LocalDate

internal class CopyUpcomingAction(
    private val context: Context,
    private val upcoming: List<LocalDate>,
    private val showFinderFlash: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // FullDateFormatter formats each date, and the dates are joined one per line in list
        // order.
        Clip.text(context, upcoming.joinToString(separator = "\n", transform = FullDateFormatter))
        showFinderFlash("Copied five")
    }
}
