package ae.aldelor.core

import java.math.BigDecimal

/** Converts a value between two units of the same [UnitKind] using their factors. */
object UnitConvert {

    /** Convert [value] from [from] to [to]. Returns null if the division cannot complete. */
    fun convert(value: BigDecimal, from: UnitDef, to: UnitDef, kind: UnitKind): BigDecimal? {
        if (kind == UnitKind.TEMPERATURE) {
            // Offset before the factor: (value + fromOffset) * fromFactor, then back.
            val kelvinish = value.add(from.offset).multiply(from.factor)
            // A null from the division makes the whole conversion null.
            val target = Num.divide(kelvinish, to.factor) ?: return null
            return target.subtract(to.offset)
        }
        // For example, 2 with from.factor 1000 and to.factor 1 gives 2 × 1000 / 1 = 2000.
        val base = value.multiply(from.factor)
        return Num.divide(base, to.factor)
    }

    /** Find a unit by its id within a kind, or null if absent. */
    fun unit(id: String, kind: UnitKind): UnitDef? = kind.units.firstOrNull { it.id == id }
}
