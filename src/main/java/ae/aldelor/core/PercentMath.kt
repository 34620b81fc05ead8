package ae.aldelor.core

import java.math.BigDecimal

/** Shared percentage arithmetic constants. */
internal val HUNDRED: BigDecimal = BigDecimal(100)
/**
 * overHundred moves the point with no rounding context, so 12.5 becomes exactly 0.125.
 */
internal val TWO: BigDecimal = BigDecimal(2)

/** Divides by one hundred by moving the decimal point. */
internal fun BigDecimal.overHundred(): BigDecimal = movePointLeft(2)
