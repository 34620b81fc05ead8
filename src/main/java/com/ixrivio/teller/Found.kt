/*
 * Holds one amount found in a line of text: its decimal value, the text it was written as, and
 * start and end offsets, plus an optional currency and optional labels, reason, breakdown and
 * span.
 */
package com.ixrivio.teller

import java.math.BigDecimal

/**
 * The spanStart and spanEnd fields default to -1, which goes with a null span.
 */
data class Found(
    val value: BigDecimal,
    val written: String,
    val start: Int,
    val end: Int,
    val currency: String?,
    val skip: Skip?,
    val on: Boolean,
    val line: String,
    val flow: Flow = Flow.NONE,
    val explain: String? = null,
    val hint: Boolean = false,
    val fam: String? = null,
    val sub: String? = null,
    val bare: Boolean = false,
    val labelled: Boolean = false,
    val reason: String? = null,
    val breakdown: String? = null,
    val span: String? = null,
    val spanStart: Int = -1,
    val spanEnd: Int = -1,
) {
    /**
     * Only value through bare are printed; labelled, reason, breakdown and the span fields are
     * left out of the text.
     */
    override fun toString(): String =
        "Found(value=" + value + ", written=" + written + ", start=" + start + ", end=" + end + ", currency=" +
            currency + ", skip=" + skip + "" + on + ", line=" + line + ", flow=" + flow + ", explain=" +
            explain + ", hint=" + hint + "" + fam + ", sub=" + sub + ", bare=" + bare + ")"
}
