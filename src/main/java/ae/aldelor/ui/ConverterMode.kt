/*
 * Converter modes with stored ids; from() maps null or unknown ids to UNITS.
 */
package ae.aldelor.ui

enum class ConverterMode(val id: String, val label: String) {
    UNITS("units", "Units"),
    CURRENCY("currency", "Currency");

    companion object {
        fun from(id: String?): ConverterMode = entries.firstOrNull { it.id == id } ?: UNITS
    }
}
