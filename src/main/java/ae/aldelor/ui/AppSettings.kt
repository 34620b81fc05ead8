/*
 * Holds the weekend preset, timezone, clock format and holiday list as Compose state that is
 * seeded from the store, so UI reading them recomposes on change. Each setter updates the state
 * and writes the value back to the store. Weekend rule, zone, today and date options are derived
 * on every read from that state.
 */
package ae.aldelor.ui

import ae.aldelor.core.DateOptions
import ae.aldelor.core.Holiday
import ae.aldelor.core.Store
import ae.aldelor.core.WeekendRule

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.time.LocalDate
import java.time.ZoneId

/** Persisted app settings (weekend rule preset, timezone, clock format, holidays) exposed to the UI. */
class AppSettings(private val store: Store) {

    /**
     * Defaults to "sat-sun" when nothing is stored; the private setter leaves setWeekendPreset as
     * the only way to change it, which also persists it.
     */
    var weekendPresetId by mutableStateOf(store.setting("weekend") ?: "sat-sun")
        private set
    var zoneId: String by mutableStateOf(store.setting("timezone") ?: ZoneId.systemDefault().id)
        private set
    private var use24HourState by mutableStateOf(store.setting("clock24", false))
    val use24Hour: Boolean get() = use24HourState
    var holidays: List<Holiday> by mutableStateOf(store.holidays())
        private set

    /**
     * An unknown preset id falls back to SAT_SUN instead of failing.
     */
    val weekendRule: WeekendRule get() = WeekendRule.preset(weekendPresetId)?.rule ?: WeekendRule.SAT_SUN
    /**
     * An unparsable stored id yields the system zone on each read, while zoneId keeps the bad
     * text.
     */
    val zone: ZoneId get() = runCatching { ZoneId.of(zoneId) }.getOrDefault(ZoneId.systemDefault())
    val today: LocalDate get() = LocalDate.now(zone)

    fun options(includeEndDate: Boolean = false, useHolidays: Boolean = true): DateOptions =
        DateOptions(includeEndDate = includeEndDate, weekendRule = weekendRule,
            holidays = if (useHolidays) holidays else emptyList(), zone = zone)

    fun setWeekendPreset(id: String) { weekendPresetId = id; store.setSetting("weekend", id) }
    fun setZone(id: String) { zoneId = id; store.setSetting("timezone", id) }
    fun setUse24Hour(value: Boolean) { use24HourState = value; store.setSetting("clock24", value) }

    /**
     * The list is re-read from the store after each change, so it shows what the store holds.
     */
    fun addHoliday(holiday: Holiday) { store.addHoliday(holiday); holidays = store.holidays() }
    fun removeHoliday(key: String) { store.deleteHoliday(key); holidays = store.holidays() }
}
