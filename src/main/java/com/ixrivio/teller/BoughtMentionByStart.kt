package com.ixrivio.teller

import java.util.Comparator

/**
 * Orders BoughtMention entries by start, so earlier text positions come first.
 */
private val boughtMentionByStart: Comparator<BoughtMention> = compareBy { it.start }
