package ae.aldelor.core

import java.math.BigDecimal

/**
 * A unit of one conversion category: id, English name, symbol, and its
 * factor and offset to the category's base unit.
 */
data class UnitDef(
    val id: String,
    val name: String,
    val symbol: String,
    /** Multiplicative factor to the category's base unit. */
    val factor: BigDecimal,
    /**
     * Shift offset to base: base = (value + offset) x factor.
     * Non-zero only for temperature.
     */
    val offset: BigDecimal = BigDecimal.ZERO,
) {
    /**
     * Name for the UI: the Arabic name when Arabic names are on and one
     * exists for this id, the English name otherwise.
     */
    val displayName: String
        get() {
            // The flag is read on every access and nothing is cached, so switching it changes
            // names on the next read. As a computed property, displayName takes no part in equals
            // or hashCode.
            if (CalendarKit.arabicNames) {
                // The lookup is by exact id, so a case mismatch falls through to the English name.
                val a = UNIT_ARABIC[id]
                if (a != null) {
                    return a
                }
            }
            return name
        }
}
