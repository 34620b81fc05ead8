/*
 * Sorts Found items by where they start, earliest first.
 */
package com.ixrivio.teller

internal class PlainReadingStartComparator : Comparator<Found> {
    override fun compare(a: Found, b: Found): Int = compareValues(a.start, b.start)
}
