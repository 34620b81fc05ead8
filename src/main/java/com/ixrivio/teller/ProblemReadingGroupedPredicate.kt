/*
 * True when some extra Found item starts just after the match's last character.
 */
package com.ixrivio.teller

import kotlin.text.MatchResult

internal class ProblemReadingGroupedPredicate(private val extras: List<Found>) : (MatchResult) -> Boolean {
    override fun invoke(m: MatchResult): Boolean =
        extras.isNotEmpty() && extras.any { it.start == m.range.last + 1 }
}
