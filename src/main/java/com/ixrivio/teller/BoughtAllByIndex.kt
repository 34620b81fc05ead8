/*
 * Orders At records by ascending index for use in sorting.
 */
package com.ixrivio.teller

import com.ixrivio.teller.Problems.At
import java.util.Comparator

private val boughtAllByIndex: Comparator<At> = compareBy { it.index }
