/*
 * Groups Found items by currency; an item whose currency is null throws NullPointerException.
 */
package com.ixrivio.teller

import kotlin.collections.Grouping

internal class PlainReadingGrouping(private val source: Iterable<Found>) : Grouping<Found, String> {
    override fun sourceIterator(): Iterator<Found> = source.iterator()
    override fun keyOf(element: Found): String = element.currency!!
}
