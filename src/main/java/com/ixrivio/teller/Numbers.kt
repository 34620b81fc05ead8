package com.ixrivio.teller

import java.math.BigDecimal
import java.util.LinkedHashMap

/**
 * Number, currency and unit handling.
 */
object Numbers {
    /**
     * Pipe-separated so it can be dropped into a regex alternation as is. The words are not
     * escaped, so a new entry holding a regex metacharacter would change the pattern.
     */
    const val ASK_AR = "كم|قديش|أديش|اديش|إديش|كام|بكم|بكام|شكد|شقد|شحال|چم|جم|شو|ايش|إيش|أيش|وش|شنو|شنهو|اش|آش|ماذا|احسب|أحسب|احسبي|احسبوا"

    // spoken ways that start the next item on the list
    private const val CONNECT = "(?:و|ثم|وبعدين|بعدين|وبعديها|بعديها|وبعدها|بعدها|وبعده|بعده|وكمان|كمان|وبعد|and|then|and\\s+then|plus|also|&)"

    /**
     * Any regex built from these needs brackets around them, because a bare $ is an end anchor.
     */
    private const val SYMBOLS = "$€£¥₹₺₽₩₱฿₪₦৳₿"

    /**
     * Must stay above currencyAlt, since object properties initialize in declaration order.
     * Alternation order is kept, so a word listed before a longer word it prefixes wins the match.
     */
    private val currencyNames: List<CurrencyWord> = Lexicon.currencies

    // the currency words as one regex alternation
    private val currencyAlt = currencyNames.joinToString(separator = "|") { curr -> Regex.escape(curr.word) }

    /**
     * Declared without values, so an init block must assign each exactly once.
     */
    private val currencyBefore: Regex
    private val currencyAfter: Regex
    private val listItem: Regex
    private val itemEnds: Regex
    private val listGoesOn: Regex
    private val listItemSpoken: Regex
    private val labelGap: Regex
    private val labelStart: Regex
    private val labelItemEnds: Regex
    private val notLabelWord: Regex
    private val fracAfter: Regex
    private val subAlt: String
    private val subAfter: Regex
    private val currencyAll: Regex
    private val coinAll: Regex
    private val units: List<String>
    private val unitAfter: Regex
    private val kmAsk: Regex
    private val percentAfter: Regex
    private val labelBefore: Regex
    private val priceBefore: Regex
    private val arPrefix: Regex
    private val multipliers: LinkedHashMap<String, BigDecimal>
    private val multiplier: Regex
    private val hundredsAfter: Regex
    private val betweenNumbers: Regex
    private val totalWords: Regex
    private val yearBefore: Regex
    private val months: String
    private val flowWords: List<Pair<Regex, Flow>>
    private val forPrice: Regex
    private val sumOnly: Regex
    private val percentWritten: Regex
    private val spanRules: List<Pair<Regex, Skip>>
    private val plusBefore: Regex
    private val plusAfter: Regex
    private val number: Regex
    private val bareMoney: Regex
    private val coinJoin: Regex
    private val restBefore: Regex
    private val restAfter: Regex
    private val startBefore: Regex
    private val reductionCue: Regex
    private val netAsk: Regex
    private val discountWord: Regex
}
