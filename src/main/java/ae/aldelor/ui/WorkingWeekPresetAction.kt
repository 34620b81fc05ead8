/*
 * Used as a no-argument callback, it saves the id of the preset it was given to the app settings.
 */
package ae.aldelor.ui

import ae.aldelor.core.WeekendRule

internal class WorkingWeekPresetAction(private val settings: AppSettings, private val preset: WeekendRule.Preset) : () -> Unit {
    override fun invoke() { settings.setWeekendPreset(preset.id) }
}
