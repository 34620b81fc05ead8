/*
 * Click handler that always reports the fixed today it was built with to onChange.
 */
package ae.aldelor.ui

import java.time.LocalDate

internal class DurationDateFieldTodayClick(
    private val onChange: (LocalDate) -> Unit,
    private val today: LocalDate
) : () -> Unit {
    override fun invoke() = onChange(today)
}
