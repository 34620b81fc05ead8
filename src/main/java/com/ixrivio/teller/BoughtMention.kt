/*
 * Holds a word, its quantity, a start-end span and an optional measure, which defaults to null.
 */
package com.ixrivio.teller

import java.math.BigDecimal

internal class BoughtMention(val word: String, val qty: BigDecimal, val start: Int, val end: Int, val measure: String? = null)
