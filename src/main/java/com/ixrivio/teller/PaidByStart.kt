/*
 * Orders Paid records by ascending start; it is private, so only this file can use it.
 */
package com.ixrivio.teller

import com.ixrivio.teller.Problems.Paid
import java.util.Comparator

private val paidByStart: Comparator<Paid> = compareBy { it.start }
