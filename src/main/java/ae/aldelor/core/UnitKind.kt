/*
 * Defines the ten measurement categories, each with a display title and a getter that returns its
 * unit list.
 */
package ae.aldelor.core

enum class UnitKind(val title: String) {
    LENGTH("Length"),
    MASS("Mass"),
    AREA("Area"),
    VOLUME("Volume"),
    TEMPERATURE("Temperature"),
    SPEED("Speed"),
    DATA("Data"),
    ENERGY("Energy"),
    PRESSURE("Pressure"),
    ANGLE("Angle");

    /**
     * Each read runs the when again and returns the list that matches this constant; no copy is
     * stored in the enum.
     */
    val units: List<UnitDef> get() = when (this) {
        LENGTH -> LENGTH_UNITS
        MASS -> MASS_UNITS
        AREA -> AREA_UNITS
        VOLUME -> VOLUME_UNITS
        TEMPERATURE -> TEMPERATURE_UNITS
        SPEED -> SPEED_UNITS
        DATA -> DATA_UNITS
        ENERGY -> ENERGY_UNITS
        PRESSURE -> PRESSURE_UNITS
        ANGLE -> ANGLE_UNITS
    }
}
