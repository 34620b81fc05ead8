/*
 * Lists fifteen Skip kinds; their ordinals follow declaration order, with UNIT first.
 */
package com.ixrivio.teller

enum class Skip {
    UNIT,
    PERCENT,
    DATE,
    TIME,
    PHONE,
    VERSION,
    ORDINAL,
    WORD,
    LABEL,
    YEAR,
    TOTAL,
    PART,
    NOT_MONEY,
    OTHER_CURRENCY,
    LEFT
}
