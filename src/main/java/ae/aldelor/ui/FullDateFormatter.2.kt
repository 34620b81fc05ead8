package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import java.time.LocalDate

/**
 * A lambda rather than a function, so it can serve directly as a joinToString transform.
 */
internal val FullDateFormatter = { it: LocalDate -> CalendarKit.fullDate(it) }
