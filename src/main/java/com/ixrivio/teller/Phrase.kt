/*
 * A parsed amount with its text span, explanation, optional currency and kind.
 */
package com.ixrivio.teller

import java.math.BigDecimal

data class Phrase(
    val start: Int,
    val end: Int,
    val value: BigDecimal,
    val explain: String,
    val currency: String?,
    val kind: String = "other",
)
