/*
 * Orders pairs by the index of the At in their first element and ignores the second.
 */
package com.ixrivio.teller

import com.ixrivio.teller.Problems.At
import java.util.Comparator
import kotlin.Pair

private val solveAtByIndex: Comparator<Pair<At, *>> = compareBy { it.first.index }
