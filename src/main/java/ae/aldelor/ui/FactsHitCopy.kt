package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import android.content.Context
import java.time.LocalDate

/** Copies the long date text of a finder hit. */
internal class FactsHitCopy(
    private val context: Context,
    private val hit: LocalDate,
    private val showFinderFlash: (String) -> Unit,
) {
    operator fun invoke() {
        // The clipboard is written first, so "Copied" shows only after the copy call returns.
        Clip.text(context, CalendarKit.longDate(hit))
        showFinderFlash("Copied")
    }
}
