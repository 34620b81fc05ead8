/*
 * Compares Found items by start offset, smaller start sorting first.
 */
package com.ixrivio.teller

internal class UnpaidProblemStartComparator : Comparator<Found> {
    override fun compare(a: Found, b: Found): Int = compareValues(a.start, b.start)
}
