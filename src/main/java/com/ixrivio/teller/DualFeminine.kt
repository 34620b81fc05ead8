package com.ixrivio.teller

import com.ixrivio.teller.Problems.Dual
import kotlin.text.MatchResult

// first word gets a feminine ending, second word is kept as it is
private val dualFeminine: (MatchResult) -> Dual = { m ->
    Dual(m.range.first, m.range.last + 1, listOf(m.groupValues[1] + "ة", m.groupValues[2]), true)
}
