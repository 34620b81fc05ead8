/*
 * Wraps CalendarKit.fullDate as a plain function value from LocalDate to CharSequence.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import java.time.LocalDate

internal object FullDateFormatter : (LocalDate) -> CharSequence {
    override fun invoke(it: LocalDate): CharSequence = CalendarKit.fullDate(it)
}
