/*
 * Groups strings by their own value, so eachCount on it counts each distinct string.
 */
package com.ixrivio.teller

import kotlin.collections.Grouping

internal class TextCurrencyGrouping(private val source: Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator(): Iterator<String> = source.iterator()
    override fun keyOf(element: String): String = element
}
