/*
 * Packs the store and the scope, anchor and selected states into one (CalendarScope) -> Unit
 * callback. When a scope pill is picked, it runs calendarScreenSetScope, which re-anchors the view
 * and saves the scope.
 */
package ae.aldelor.ui

import ae.aldelor.core.CalendarScope
import ae.aldelor.core.Store
import java.time.LocalDate

@Suppress("FunctionName")
internal class CalendarScopeChange(
    private val store: Store,
    private val scope: androidx.compose.runtime.MutableState<CalendarScope>,
    private val anchor: androidx.compose.runtime.MutableState<LocalDate>,
    private val selected: androidx.compose.runtime.MutableState<LocalDate>,
) : (CalendarScope) -> Unit {
    /**
     * Forwards each scope change, with the shared store and states, to calendarScreenSetScope.
     */
    override fun invoke(it: CalendarScope) {
        calendarScreenSetScope(store, scope, anchor, selected, it)
    }
}
