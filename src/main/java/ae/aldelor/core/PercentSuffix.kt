package ae.aldelor.core

import java.math.BigDecimal

/** Formats a percentage value followed by a percent sign. */
internal object PercentSuffix : (BigDecimal) -> CharSequence {
    /**
     * Uses Num.string defaults (six places, grouped), unlike Num.percent's four places.
     */
    override fun invoke(value: BigDecimal): CharSequence =
        Num.string(value) + "%"
}
