package ae.aldelor.core

import java.time.DayOfWeek

// Position in a Sunday-first week, from 1 (Sunday) to 7 (Saturday).
private val DayOfWeek.calendarIndex: Int
    get() = value % 7 + 1
