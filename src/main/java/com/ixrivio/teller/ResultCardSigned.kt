/*
 * Formats a number, prefixing "+" only when it is above zero.
 */
package com.ixrivio.teller

import java.math.BigDecimal

internal object ResultCardSigned : (BigDecimal) -> String {
    override fun invoke(x: BigDecimal): String =
        (if (x.signum() > 0) "+" else "") + Numbers.format(x)
}
