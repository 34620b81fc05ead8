/*
 * Turns a dual-noun match into singular guesses, both for the word as matched and, when it starts
 * with و or ف, for the word without that letter; the Dual covers the whole match span.
 */
package com.ixrivio.teller

import com.ixrivio.teller.Problems.Dual
import kotlin.text.MatchResult

private val dualNounsMatch: (MatchResult) -> Dual = { m ->
    val out = ArrayList<String>()
    // try the noun as-is, then without a leading "و"/"ف"
    val cands = listOf(m.groupValues[1]) +
        if (m.groupValues[1].startsWith("و") || m.groupValues[1].startsWith("ف")) listOf(m.groupValues[1].drop(1)) else listOf()
    for (x in cands) {
        if (x.endsWith("تين") || x.endsWith("تان")) {
            if (x.length >= 5)
                out.add(x.dropLast(3) + "ة")
        } // بطيختين -> بطيخة
        // This is not an else branch, so words ending in تين or تان get this guess as well.
        if (x.length >= 4)
            out.add(x.dropLast(2)) // كتابين -> كتاب
    }
    Dual(m.range.first, m.range.last + 1, out)
}
