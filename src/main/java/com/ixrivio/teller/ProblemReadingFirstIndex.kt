/*
 * Returns the index where a regex match begins in the text.
 */
package com.ixrivio.teller

import kotlin.text.MatchResult

internal object ProblemReadingFirstIndex : (MatchResult) -> Int {
    override fun invoke(it: MatchResult): Int = it.range.first
}
