/*
 * Orders Hit records by ascending start, the same key as hitByStart, but it is private.
 */
package com.ixrivio.teller

import com.ixrivio.teller.Problems.Hit
import java.util.Comparator

private val solveHitByStart: Comparator<Hit> = compareBy { it.start }
