/*
 * Orders Dual records by ascending index for use in sorting.
 */
package com.ixrivio.teller

import com.ixrivio.teller.Problems.Dual
import java.util.Comparator

internal val dualByIndex: Comparator<Dual> = compareBy { it.index }
