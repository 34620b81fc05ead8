package com.ixrivio.teller

import java.util.Comparator

/**
 * Orders SolveF entries by start, so earlier text positions come first.
 */
private val solveFByStart: Comparator<SolveF> = compareBy { it.start }
