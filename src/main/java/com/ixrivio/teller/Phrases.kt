/*
 * Scans free text for English and Arabic calculation phrases and evaluates each one with
 * BigDecimal. The phrases are percent of, percent off, quantity times price, splitting among a
 * count, fractions and multiples. Each Rule pairs a regex with a builder that turns its match into
 * a result and a readable explanation. find runs the rules in list order and drops any match that
 * overlaps one already accepted, so list position sets priority. Numbers supplies parsing,
 * formatting and currency codes, and all the patterns here are fixed at load.
 */
package com.ixrivio.teller

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Calculation phrases. `find` returns the matching segments of the input; each carries its answer
 * and an explanation. Arabic splitting requires an explicit sharing verb and preposition.
 */
object Phrases {

    // ---------------------------------------------------------------- vocabulary
    private val AR_PCT =
        "(?:بالمية|بالميه|بالمئة|بالمئه|بالمائة|في المية|في الميه|في المئة|في المائة|بالمية)"

    /**
     * Matches either comma-grouped thousands such as 1,250.75 or a plain digit run with optional
     * decimals, and captures the number.
     */
    private val NUM = "(\\d{1,3}(?:,\\d{3})+(?:\\.\\d+)?|\\d+(?:\\.\\d+)?)"
    /**
     * Stops a number from starting inside a word or another number, so the 50 in "1.50" or "a50"
     * is never taken alone.
     */
    private val S = "(?<![\\d.,\\p{L}])"

    // Currency on either side of the number: prefix or suffix.
    private val CUR = Numbers.currencyAlt
    /**
     * Optional currency token before the number, which may be followed by a dot and one space.
     */
    private val CB = "(?:(?:$CUR)\\.?\\s?)?"
    /**
     * Optional currency token after the number; the lookahead keeps it from matching the start of
     * a longer word.
     */
    private val CA = "(?:\\s?(?:$CUR)(?![\\p{L}]))?"
    /**
     * CB and CA are non-capturing, so PRICE adds exactly one group, the number, and rules count it
     * as a single group index.
     */
    private val PRICE = "${CB}(\\d{1,3}(?:,\\d{3})+(?:\\.\\d+)?|\\d+(?:\\.\\d+)?)${CA}"
    /**
     * Requires a currency mark on one side and has two capturing groups, of which only one is
     * filled per match.
     */
    private val CUR_ONLY =
        "(?:(?:$CUR)\\.?\\s?(\\d{1,3}(?:,\\d{3})+(?:\\.\\d+)?|\\d+(?:\\.\\d+)?)|(\\d{1,3}(?:,\\d{3})+(?:\\.\\d+)?|\\d+(?:\\.\\d+)?)\\s?(?:$CUR)(?![\\p{L}]))"
    /**
     * Group 1 is the first currency token inside a matched phrase; find maps it to a code for the
     * Phrase.
     */
    private val currencyIn = Regex("(?:^|[^\\p{L}])($CUR)(?![\\p{L}])", RegexOption.IGNORE_CASE)
    private val ic = setOf(RegexOption.IGNORE_CASE)

    private val HUNDRED = BigDecimal(100)

    // fraction name → numerator/denominator
    private val fractions = mapOf(
        "half" to (1 to 2), "a half" to (1 to 2), "one half" to (1 to 2),
        "third" to (1 to 3), "a third" to (1 to 3), "one third" to (1 to 3),
        "quarter" to (1 to 4), "a quarter" to (1 to 4), "one quarter" to (1 to 4),
        "two thirds" to (2 to 3), "three quarters" to (3 to 4),
        "نصف" to (1 to 2), "نص" to (1 to 2), "ثلث" to (1 to 3), "ربع" to (1 to 4),
        "ثلثي" to (2 to 3), "ثلثا" to (2 to 3), "ثلاثة أرباع" to (3 to 4),
    )

    /**
     * English keys are looked up after lowercasing and Arabic keys as captured.
     */
    private val doubles = mapOf(
        "double" to 2, "twice" to 2, "triple" to 3, "thrice" to 3,
        "ضعف" to 2, "ضعفين" to 2, "ضعفي" to 2,
    )

    /**
     * The "between N" split rules require one of these nouns after the count, so a bare "90 by 3"
     * is not treated as a split.
     */
    private val units =
        "(?:people|ppl|persons|person|friends|frens|of us|ways|guys|heads|أشخاص|اشخاص|شخص|أفراد|افراد|أصدقاء|اصدقاء|نفر|أنفار)"

    // -------------------------------------------------------------- per-phrase shapes
    private val perWords =
        "(?:each|apiece|a piece|per\\s+(?:piece|item|one|person|head|unit|ticket|night|day|month|week|hour|kg|box|bag|cup|plate))"
    // Arabic per-unit phrase following a price.
    private val arPer =
        "(?:لكل\\s+(?:واحد|واحدة|حبة|شخص|قطعة|ليلة|يوم|شهر)|لكل|للواحد|للواحدة|الواحد|الواحدة|للحبة|الحبة|للشخص|للقطعة|القطعة|للوحدة|الوحدة|للنفر|حبة)"

    /**
     * make returns null to reject a match, and kind is copied into each Phrase.
     */
    private class Rule(
        val re: Regex,
        val kind: String = "other",
        val make: (MatchResult) -> Pair<BigDecimal, String>?,
    )

    /**
     * Throws when Numbers cannot parse the text; find catches this and skips the match.
     */
    private fun parseNumber(s: String) = Numbers.parseValue(s)!!

    private fun formatNumber(x: BigDecimal) = Numbers.format(x)

    /**
     * A scale is needed because BigDecimal.divide without one throws on non-terminating quotients
     * such as 100/3.
     */
    private fun divideRounded(a: BigDecimal, b: BigDecimal) = a.divide(b, 10, RoundingMode.HALF_UP)

    private fun pctOf(m: MatchResult): Pair<BigDecimal, String> {
        val p = parseNumber(m.groupValues[1]); val n = parseNumber(m.groupValues[2])
        // Dividing by 100 always terminates, so no scale is needed; 15% of 80 gives 1200 / 100 =
        // 12.
        val res = n.multiply(p).divide(HUNDRED)
        return res to "${formatNumber(p)}% × ${formatNumber(n)} = ${formatNumber(res)}"
    }

    private fun pctOff(p: BigDecimal, n: BigDecimal): Pair<BigDecimal, String> {
        // 20% off 50 gives 1 − 0.20 = 0.80, then 50 × 0.80 = 40.
        val res = n.multiply(BigDecimal.ONE.subtract(p.divide(HUNDRED)))
        return res to "${formatNumber(n)} − ${formatNumber(p)}% = ${formatNumber(res)}"
    }

    private fun times(q: BigDecimal, price: BigDecimal): Pair<BigDecimal, String> {
        val r = q.multiply(price)
        return r to "${formatNumber(q)} × ${formatNumber(price)} = ${formatNumber(r)}"
    }

    private fun each(n: BigDecimal, k: BigDecimal): Pair<BigDecimal, String>? {
        // A zero count returns null instead of throwing a division error, so "split 90 between 0"
        // yields no phrase.
        if (k.signum() <= 0) return null
        val r = divideRounded(n, k)
        return r to "${formatNumber(n)} ÷ ${formatNumber(k)} = ${formatNumber(r)}"
    }

    private fun part(name: String, n: BigDecimal): Pair<BigDecimal, String>? {
        // Lowercased because the English rules match case-insensitively; an unknown name yields
        // null.
        val (num, den) = fractions[name.lowercase()] ?: return null
        // Two thirds of 90 gives 90 × 2 = 180, then 180 ÷ 3 = 60 at scale 10.
        val r = divideRounded(n.multiply(BigDecimal(num)), BigDecimal(den))
        val tag = if (num == 1) "1/$den" else "$num/$den"
        return r to "$tag × ${formatNumber(n)} = ${formatNumber(r)}"
    }

    // ---- ordered rules: earlier rules win overlapping matches ----
    private val rules: List<Rule> = listOf(
        // ===== percentages
        Rule(Regex("${S}${NUM}\\s?(?:%|\\s+percent|\\s+per cent)\\s+(?:of|from)\\s+(?:the\\s+|a\\s+|an\\s+|my\\s+|our\\s+)?(?:[\\p{L}]+\\s+){0,3}?$PRICE", ic), "other") {
            // Group 1 is the percentage and group 2 the price.
            pctOf(it)
        },
        Rule(Regex("${S}${NUM}\\s?(?:%|\\s?$AR_PCT)\\s+(?:من)\\s+(?:[\\p{L}]+\\s+){0,2}?(?:ال)?$PRICE"), "other") {
            pctOf(it)
        },
        Rule(Regex("${S}${NUM}\\s?(?:%|\\s+percent)\\s+off\\s+(?:the\\s+|a\\s+)?$PRICE", ic), "other") {
            // Same group order as percent-of: percentage first, then price.
            pctOff(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },
        Rule(Regex("(?<![\\p{L}])[وف]?(?:خصم|تخفيض|تنزيل)\\s+$NUM\\s?(?:%|\\s?$AR_PCT)\\s+(?:على|من)\\s+(?:[\\p{L}]+\\s+){0,2}?(?:ال)?$PRICE"), "other") {
            pctOff(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },

        // ===== quantity * price   (before the generic currency*number rule)
        Rule(Regex("${S}(\\d+)\\s+(?:[\\p{L}'’-]+\\s+){0,4}?(?:at|for|@)\\s+$PRICE\\s*$perWords", ic), "each") {
            // "3 tickets at 12 each" gives 3 × 12 = 36.
            times(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },
        Rule(Regex("${S}(\\d+)\\s+(?:[\\p{L}]+\\s+){0,4}?(?:بـ\\s?|ب|بسعر\\s|سعر\\s)$PRICE\\s*$arPer"), "each") {
            times(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },
        Rule(Regex("${S}(\\d+)\\s+(?:[\\p{L}]+\\s+){0,3}?(?:كل|لكل)\\s+(?:واحد|واحدة|حبة|منها|منهم|شخص)\\s+$PRICE"), "each") {
            times(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },
        // price SPACE per-noun for N   ·  "$3 each for 2 cups"
        Rule(Regex("${S}$PRICE\\s+$perWords\\s+(?:for|x|×|times)\\s+(\\d+)", ic), "each") {
            // Here the price is group 1 and the count group 2, so they are swapped to keep
            // quantity first: "3 each for 2" gives 2 × 3 = 6.
            times(parseNumber(it.groupValues[2]), parseNumber(it.groupValues[1]))
        },
        // quantity × currency-marked price
        Rule(Regex("${S}(\\d+)\\s?[x×*]\\s?$CUR_ONLY", ic), "each") { m ->
            times(parseNumber(m.groupValues[1]),
                parseNumber(m.groupValues[2].ifEmpty { m.groupValues[3] }))
        },

        // ===== split / share / divide (needs an explicit split verb — bare "X by N" is skipped)
        Rule(Regex("(?<![\\p{L}])(?:split|divide|divided|share|shared|splitting|dividing)\\s+(?:the\\s+)?(?:[\\p{L}]+\\s+){0,3}?$PRICE(?:\\s+[\\p{L}]+){0,2}?\\s+(?:between|among|amongst|by|with|for|into)\\s+(\\d+)", ic), "split") {
            // "split 120 between 4" gives 120 ÷ 4 = 30.
            each(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },
        // Arabic: sharing verb, price, then على/بين and a count.
        Rule(Regex("(?<![\\p{L}])[وف]?(?:قسّم|قسم|قسمنا|اقسم|أقسم|نقسم|تقسيم|وزع|وزّع|وزعنا)\\s+(?:ال)?$PRICE\\s+(?:على|بين)\\s+(\\d+)"), "split") {
            // Group 1 is the shared price and group 2 the count after على or بين.
            each(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },
        // price between/among/by N people
        Rule(Regex("${S}$PRICE\\s+(?:split\\s+|divided\\s+|shared\\s+)?(?:between|among|amongst|by)\\s+(\\d+)\\s+$units", ic), "split") {
            // Covers the form with the count placed after the price and followed by a people noun.
            each(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },
        Rule(Regex("${S}$PRICE\\s+(?:على|بين)\\s+(\\d+)\\s+$units"), "split") {
            each(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },

        // ===== fraction of a price
        Rule(Regex("(?<![\\p{L}])(half|a half|one half|a third|one third|third|a quarter|one quarter|quarter|two thirds|three quarters)\\s+of\\s+(?:the\\s+|a\\s+)?$PRICE", ic), "other") {
            // Group 1 is the fraction name as typed; part lowercases it for lookup.
            part(it.groupValues[1], parseNumber(it.groupValues[2]))
        },
        Rule(Regex("(?<![\\p{L}])[وف]?(ثلاثة أرباع|ثلثي|ثلثا|نصف|نص|ثلث|ربع)\\s+(?:من\\s+)?(?:الـ\\s?|ال)?$PRICE"), "other") {
            part(it.groupValues[1], parseNumber(it.groupValues[2]))
        },

        // ===== doubling / repetition
        Rule(Regex("(?<![\\p{L}])(double|twice|triple|thrice)\\s+(?:the\\s+)?$PRICE", ic), "other") {
            // The captured word is one of the map's English keys once lowercased.
            times(BigDecimal(doubles[it.groupValues[1].lowercase()]!!), parseNumber(it.groupValues[2]))
        },
        Rule(Regex("(?<![\\p{L}])[وف]?(ضعفين|ضعفي|ضعف)\\s+(?:الـ\\s?|ال)?$PRICE"), "other") {
            // Arabic words are looked up as captured, without case folding.
            times(BigDecimal(doubles[it.groupValues[1]]!!), parseNumber(it.groupValues[2]))
        },
        Rule(Regex("${S}(\\d+)\\s+times\\s+$PRICE", ic), "other") {
            // "4 times 25" gives 4 × 25 = 100.
            times(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },
        Rule(Regex("${S}(\\d+)\\s+(?:أضعاف|اضعاف)\\s+(?:الـ\\s?|ال)?$PRICE"), "other") {
            times(parseNumber(it.groupValues[1]), parseNumber(it.groupValues[2]))
        },
    )

    /** Calculation phrases in [t], sorted by start; earlier rules win overlapping matches. */
    fun find(t: String): List<Phrase> {
        val out = ArrayList<Phrase>()
        for (rule in rules) {
            // findAll gives non-overlapping matches from left to right for this one rule.
            for (m in rule.re.findAll(t)) {
                val start = m.range.first
                val end = m.range.last + 1
                // Ranges are half-open here, so phrases that only touch end to end can both be
                // kept.
                if (out.any { start < it.end && it.start < end }) continue   // overlaps an earlier match
                // A null result or an exception from make, such as a failed parse, drops the match
                // without reserving its span for later rules.
                val (result, explanation) = runCatching { rule.make(m) }.getOrNull() ?: continue
                // rc is null when the phrase contains no currency token.
                val rc = currencyIn.find(m.value)?.let { Numbers.currencyCode(it.groupValues[1]) }
                out += Phrase(start, end, result, explanation, rc, rule.kind)
            }
        }
        // out is filled in rule order, so it is re-sorted by position.
        return out.sortedBy { it.start }
    }
}
