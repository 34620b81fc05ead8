/*
 * Orders Hit records by ascending start offset for use in sorting.
 */
package com.ixrivio.teller

import com.ixrivio.teller.Problems.Hit
import java.util.Comparator

internal val hitByStart: Comparator<Hit> = compareBy { it.start }
