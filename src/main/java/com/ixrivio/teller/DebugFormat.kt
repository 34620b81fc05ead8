package com.ixrivio.teller

import kotlin.text.MatchResult

/** Render one match for the DEBUG view: its groups and the price read from group 3. */
internal val debugLine: (MatchResult) -> String = { m ->
    "[${m.value}] g1=${m.groupValues[1]} word=${m.groupValues[2]} expr=[${m.groupValues[3]}] -> ${Problems.priceExpr(m.groupValues[3])}"
}
