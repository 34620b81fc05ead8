/*
 * Pairs a CalendarKit day key with a holiday name, convertible back to LocalDate.
 */
package ae.aldelor.core

import java.time.LocalDate

data class Holiday(val key: String, val name: String) {
    constructor(date: LocalDate, name: String) : this(CalendarKit.dayKey(date), name)

    val id: String get() = "$key|$name"

    /**
     * The !! throws when the key does not parse into a date.
     */
    fun date(): LocalDate = CalendarKit.dateFromDayKey(key)!!
}
