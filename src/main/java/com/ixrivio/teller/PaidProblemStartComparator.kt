/*
 * Orders Found items by ascending start offset in the text.
 */
package com.ixrivio.teller

internal class PaidProblemStartComparator : Comparator<Found> {
    override fun compare(a: Found, b: Found): Int = compareValues(a.start, b.start)
}
