package com.ixrivio.teller

import com.ixrivio.teller.Problems.At
import java.math.BigDecimal
import kotlin.text.MatchResult

// group 2 is kept as text, group 1 is read as the amount
internal val boughtAt: (MatchResult) -> At = { m ->
    At(m.range.first, m.range.last + 1, m.groupValues[2], BigDecimal(m.groupValues[1]))
}
