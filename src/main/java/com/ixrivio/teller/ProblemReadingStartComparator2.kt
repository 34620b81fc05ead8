package com.ixrivio.teller

internal class ProblemReadingStartComparator2 : Comparator<Found> {
    /**
     * Same ordering as the other start comparators: earliest start first.
     */
    override fun compare(a: Found, b: Found): Int = compareValues(a.start, b.start)
}
