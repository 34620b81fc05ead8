package com.ixrivio.teller

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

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
    internal val currencyAlt = currencyNames.joinToString(separator = "|") { curr -> Regex.escape(curr.word) }

    // Compiled regular expressions and word lists used to find money amounts, units,
    // percentages, dates, times and discount or total cues in text.

    /** A currency sign or word right before the number. */
    private val currencyBefore =
        Regex("(?:^|[^\\p{L}])($currencyAlt)\\.?[\\s ]?$", RegexOption.IGNORE_CASE)

    /** The same after the number, with at most one space between the two. */
    private val currencyAfter =
        Regex("^[\\s ]?(?:$currencyAlt)" +
            "(?![\\p{L}])" +
            // "12 pounds of beef" is a weight, not a balance in pounds.
            "(?!(?<=pounds?)\\s+of\\s)",
            RegexOption.IGNORE_CASE)

    /** The text between two numbers of a listed group: an optional label, a
     *  separator or joining word, and an optional label for the next item. */
    private val listItem = Regex(
        "^[\\s\u00A0]*" +
        "(?:(?:$currencyAlt)\\.?[\\s\u00A0]*)?" +
        "(?:(?:(?:for|on|to|at|في|على|عشان|حق)\\s+)?" +
        "\\p{L}+(?:[\\s\u00A0]+\\p{L}+){0,2}[\\s\u00A0]*)?" +
        "(?:" +
        "[\\n،,؛;][\\s\u00A0]*(?:و|ثم|وبعدين|بعدين|وبعديها|بعديها|وبعدها|بعدها|وبعده|بعده|وكمان|كمان|" +
        "وبعد|and|then|and\\s+then|plus|also|&)?" +
        "|" +
        "(?:و|ثم|وبعدين|بعدين|وبعديها|بعديها|وبعدها|بعدها|وبعده|بعده|وكمان|كمان|وبعد|" +
        "and|then|and\\s+then|plus|also|&)" +
        "|و(?=\\p{L})" +
        ")[\\s\u00A0]*(?:\\p{L}+(?:[\\s\u00A0]+\\p{L}+){0,2}[\\s\u00A0]*[:=\\-\u2013]?" +
        "[\\s\u00A0]*)?(?:(?:$currencyAlt)\\.?[\\s\u00A0]*)?$", RegexOption.IGNORE_CASE)

    /** Right after a number an item may END: the end of the text, a separator
     *  or stop, a preposition, or a joining word. */
    private val itemEnds = Regex(
        "^[\\s\u00A0]*(?:\$|[\\n،,؛;.!?؟/]" +
        // Clause boundaries stand on their own, as whole words: "for" cannot
        // read as a prefix of "form" or "on" of "onions".
        "|(?:for|on|to|at)\\s|(?:لل|ل)\\p{L}|(?:على|عشان|حق|في)\\s" +
        "|(?:و|ثم|وبعدين|بعدين|وبعديها|بعديها|وبعدها|بعدها|وبعده|بعده|وكمان|كمان|وبعد|" +
        "and|then|and\\s+then|plus|also|&)(?![\\p{L}])" +
        "|و(?=\\p{L}))", RegexOption.IGNORE_CASE)

    /** Right after a number a list may CONTINUE: nothing but whitespace, a
     *  currency, a comma or a joining word is left. */
    private val listGoesOn = Regex(
        "^[\\s\u00A0]*(?:(?:" + currencyAlt + ")\\.?[\\s\u00A0]*)?" +
        "[،,؛;]?[\\s\u00A0]*" +
        "(?:و|ثم|وبعدين|بعدين|وبعديها|بعديها|وبعدها|بعدها|وبعده|بعده|وكمان|كمان|وبعد|" +
        "and|then|and\\s+then|plus|also|after\\s+that)?[\\s\u00A0]*\$",
        RegexOption.IGNORE_CASE)

    /** A list item without a separator, introduced by a preposition
     *  ("for", "عشان") or a "ل" prefix: "for beer £6". */
    private val listItemSpoken = Regex(
        "^[\\s\u00A0]*(?:(?:" + currencyAlt + ")\\.?[\\s\u00A0]+)?" +
        "(?:(?:for|on|to|at|في|على|عشان|حق)[\\s\u00A0]+\\p{L}+|(?:لل|ل)\\p{L}+)" +
        "(?:[\\s\u00A0]+\\p{L}+){0,2}[\\s\u00A0]+(?:(?:$currencyAlt)\\.?[\\s\u00A0]*)?\$",
        RegexOption.IGNORE_CASE)

    /** One to three words alone between two numbers, captured as a label. */
    private val labelGap = Regex(
        "^[\\s\u00A0]*(?:(?:" + currencyAlt + ")\\.?[\\s\u00A0]+)?" +
        "(\\p{L}+(?:[\\s\u00A0]+\\p{L}+){0,2}?)[\\s\u00A0]+" +
        "(?:(?:" + currencyAlt + ")\\.?[\\s\u00A0]*)?\$",
        RegexOption.IGNORE_CASE)
    /** The label words that close the text before a number, after the start,
     *  a separator or the previous number. */
    private val labelStart = Regex(
        "(?:^|[\\n،,؛;]|\\p{Nd}[\\s\u00A0]*(?:(?:" + currencyAlt + ")\\.?)?)" +
        "[\\s\u00A0]*(\\p{L}+(?:[\\s\u00A0]+\\p{L}+){0,2})" +
        "[\\s\u00A0]*(?:(?:" + currencyAlt + ")\\.?[\\s\u00A0]*)?\$",
        RegexOption.IGNORE_CASE)
    /** End of a labelled item: the end, a separator or stop, or the next
     *  label followed by its own number. */
    private val labelItemEnds = Regex(
        "^[\\s\u00A0]*(?:\$|[\\n،,؛;.!?؟]" +
        "|\\p{L}+(?:[\\s\u00A0]+\\p{L}+){0,2}[\\s\u00A0]+" +
        "(?:(?:$currencyAlt)\\.?[\\s\u00A0]*)?\\p{Nd})", RegexOption.IGNORE_CASE)
    /** Words that never serve as an item's label: money nouns (price, total,
     *  each), pronouns and possession (have, عندي), prepositions and time words. */
    private val notLabelWord = Regex(
        "^(?:[وف]?(?:ال)?(?:سعر|ثمن|مبلغ|قيمة|تكلفة|مجموع|إجمالي|اجمالي|حساب|باقي|متبقي)|" +
        "price|prices|cost|costs|amount|total|sum|each|every|per|times|x|" +
        "عندي|عنده|عندها|عندنا|معي|معه|معها|معاه|معاي|معنا|لدي|لديه|have|has|had|i|we|you|" +
        "he|she|they|it|my|our|is|are|was|were|" +
        "من|عن|في|على|الى|إلى|مع|كل|بعد|قبل|او|أو|ثم|for|of|to|at|on|in|with|from|by|" +
        "or|then|and|the|a|an|مرة|مرات|يوم|أيام|ايام|شهر|أشهر|اشهر|سنة|سنوات|days?|months?|" +
        "years?|weeks?|hours?)\$", RegexOption.IGNORE_CASE)

    /** "half"/"quarter" as the fraction of the main kind: "جنيه ونص", "pound and a half". */
    private val fracAfter = Regex(
        "^[\\s ]?(?:(?:" + currencyAlt + ")\\.?[\\s ]?)?" +
        "(?:و\\s*(نصف|نص|ربع)|and\\s+a\\s+(half|quarter))" +
        "(?![\\p{L}])(?!\\s*ال)", RegexOption.IGNORE_CASE)

    /** Alternation of the currency subunit words, such as "قرش" or "cent". */
    private val subAlt = Lexicon.subunits.joinToString("|") {
        val w = it.first
        when {
            // A subunit word containing a Western or Arabic-Indic digit is matched exactly, with
            // no optional trailing dot, so a full stop after it is left to the sentence.
            w.any { c -> c in "0123456789٠١٢٣٤٥٦٧٨٩" } -> Regex.escape(w)
            // Words holding punctuation keep their letters as written and may end with a dot. All others
            // are lowercased first, which makes no difference to matching, since every regex built
            // on subAlt ignores case.
            w.any { c -> !c.isLetter() } -> "${Regex.escape(w)}\\.?"
            else -> "${Regex.escape(w.lowercase())}\\.?"
        }
    }
    /**
     * This is anchored at the start, for the text right after a figure: at most one blank, then a
     * subunit word captured in group 1. A following letter rejects the match, so only a whole word
     * counts.
     */
    internal val subAfter = Regex("^[\\s ]?($subAlt)(?![\\p{L}])", RegexOption.IGNORE_CASE)

    /** Any currency word in the text, with an optional Arabic prefix letter. */
    private val currencyAll = Regex(
        "(?:^|[^\\p{L}])[وفبلك]?($currencyAlt)(?![\\p{L}])", RegexOption.IGNORE_CASE)
    /**
     * This finds subunit words anywhere in the text, as whole words only. Unlike currencyAll it
     * allows no Arabic prefix letter: a letter right before the word fails the look-behind, so a
     * form starting with "و" is not found.
     */
    private val coinAll = Regex("(?<![\\p{L}])($subAlt)(?![\\p{L}])", RegexOption.IGNORE_CASE)

    /** Unit words that, right after a number, mark it as a measure or count. */
    private val units: List<String> = listOf(
        "days?", "nights?", "hours?", "hrs?", "minutes?", "mins?",
        "seconds?", "secs?", "weeks?", "wks?", "months?", "mos?", "years?", "yrs?",
        "times", "pcs", "pieces?", "items?", "units?", "pages?", "pp",
        "people", "ppl", "persons?", "pax", "guests?", "kids?", "adults?", "rooms?",
        "kg", "kgs", "grams?", "g", "km", "kms", "m", "cm", "mm", "miles?",
        "ml", "l", "liters?", "litres?", "lbs?", "oz", "ft", "inch(?:es)?",
        "gb", "tb", "mb", "kb", "ghz", "mhz", "mp", "mah", "w", "kw", "kwh",
        "°", "degrees?", "stars?", "steps", "kcal", "cal(?:ories)?",
        "x", "×", "pounds?", "ounces?",
        "يوم", "\u064a\u0648\u0645\u064b\u0627", "يوما", "أيام", "ايام", "ليلة",
        "\u0644\u064a\u0627\u0644\u064d", "ليالي",
        "ساعة", "ساعات", "دقيقة", "دقائق", "ثانية", "ثوان", "\u062b\u0648\u0627\u0646\u064d",
        "أسبوع", "اسبوع", "أسابيع", "اسابيع", "شهر", "\u0634\u0647\u0631\u064b\u0627", "شهرا",
        "أشهر", "اشهر", "شهور", "سنة", "سنوات", "عام", "أعوام", "اعوام",
        "مرة", "مرات", "صفحة", "صفحات", "قطعة", "قطع", "شخص", "أشخاص",
        "اشخاص", "غرفة", "غرف", "كيلو", "كغ", "كجم", "غرام", "جرام",
        "كم", "متر", "سم", "مم", "لتر", "مل", "جيجا", "تيرا", "ميجا",
        "نجوم", "خطوة", "خطوات"
    )
    /**
     * Entries are pattern fragments, not literals, and are joined unescaped, so a new unit holding
     * a dot or another regex sign must be escaped by hand. Because no letter or digit may follow,
     * the order of alternatives does not matter at a word end: in "5 gb" the bare "g" fails the
     * check and "gb" matches instead. At most one blank may sit between figure and unit, so "3kg"
     * and "3 kg" match but "3  kg" does not.
     */
    private val unitAfter = Regex("^[\\s\u00A0]?(?:${units.joinToString("|")})" +
        "(?![\\p{L}\\d])", RegexOption.IGNORE_CASE)

    /**
     * A "how much" question: "كم باقي فلوس" / "كم ليا". The word after كم
     * must be a currency or a balance, payment or price word.
     */
    private val kmAsk = Regex(
        "^[\\s\\u00A0]?كم[\\s\\u00A0]+" +
        "(?:(?:" + currencyAlt + ")(?![\\p{L}])" +
        "|[وف]?(?:ال)?(?:باق|بق|ضا?ي?ل|ظا?ي?ل|ضل|فاضل|يرجع|ترجع|رجع|يرد|ترد|تبق|يبق|يتبق" +
        "|دفع|يدفع|تدفع|صرف|يصرف|تصرف|ثمن|سعر|مجموع|مبلغ|فك|حساب|فلوس|قيم" +
        "|تكلف|كلف|يكلف|صار|يصير|تصير|يكون|تكون|طلع|يطلع|كان|لازم|المفروض" +
        "|علي|له|لها|لي|لك|مع|عند|حق|يحتاج|تحتاج|يبي|تبي|يبغ|تبغ|خسر|ربح" +
        "|وفر|يوفر|توفر|جمع|استلم|يستلم|تستلم|استرد|يسترد|عطى|عطا|اعطى|أعطى|يعطي|تعطي" +
        "|درهم|ريال|دينار|دولار|جنيه|ليرة|يورو))",
        RegexOption.IGNORE_CASE)

    /** A percent sign after the number: "10%", "10 percent", "10 بالمية". */
    private val percentAfter = Regex(
        "^[\\s\u00A0]?(?:%|percent|per cent|pc\\b|بالمية|بالميه|" +
        "بالمئة|بالمئه|بالمائة|في المية|في الميه|في المئة|في المائة|بالمية)",
        RegexOption.IGNORE_CASE)

    /** A non-monetary label right before the number: "page 12", "day 3", "no. 5". */
    private val labelBefore = Regex(
        "(?:^|[^\\p{L}])(?:page|day|step|no\\.?|nr\\.?|number|room|item|line|" +
        "chapter|week|version|ver\\.?|v|ref|order|invoice|flat|floor|" +
        "gate|seat|table|" +
        "رقم|صفحة|يوم|خطوة|غرفة|طابق|بوابة|مقعد|طلب|فاتورة)[\\s\u00A0]?[#:]?[\\s\u00A0]?$", RegexOption.IGNORE_CASE)

    /** A price word or preposition right before the number: "for 50", "بسعر 50". */
    private val priceBefore = Regex(
        "(?:^|[^\\p{L}])[وف]?(?:for|at|@|cost|costs|costing|price|priced|paid|pay|spent|spend|worth|بسعر|سعر|بـ|ب)[\\s\u00A0]*$", RegexOption.IGNORE_CASE)
    /**
     * This is tested against the whole text glued before a figure, in this order: at most one "و"
     * or "ف", then at most one of "ب", "ل" or "ك", then an optional tatweel. "وبـ" passes, while
     * "بو" and "ببـ" do not.
     */
    private val arPrefix = Regex("^[وف]?[بلك]?ـ?$")

    /** Magnitude words attached to a figure: "50k", "2 مليون". */
    private val multipliers = linkedMapOf(
        "k|thousands?|grand|ألف|الف|آلاف|الاف|ألاف|الآف" to BigDecimal(1_000),
        "mn|millions?|mil|مليون|ملايين" to BigDecimal(1_000_000),
        "bn|billions?|مليار|مليارات" to BigDecimal(1_000_000_000),
    )
    /**
     * Keys are pattern fragments such as "thousands?", joined unescaped. Group 1 therefore holds
     * the word as written, such as "thousands", which equals no key, so the factor can only be
     * found by matching that word against each key as a pattern. The letter check keeps "k" from
     * matching the start of "kg". At most one blank may sit between figure and word. "50k" gives
     * 50 × 1,000 = 50,000, and "2 مليون" gives 2,000,000.
     */
    private val multiplier = Regex(
        "^[\\s\u00A0]?(" + multipliers.keys.joinToString("|") + ")(?![\\p{L}])", RegexOption.IGNORE_CASE)

    /** A "hundred" word after the number, followed by an optional scale word
     *  and a currency: "5 مية جنيه". */
    private val hundredsAfter = Regex(
        "^[\\s\u00A0]?(?:hundreds?|مية|ميه|مئة|مئه|مائة|ماية|ميت)" +
        "(?=[\\s\u00A0]+(?:(?:" + multipliers.keys.joinToString("|") + ")[\\s\u00A0]+)?(?:$currencyAlt)" +
        "(?![\\p{L}]))", RegexOption.IGNORE_CASE)

    /** Nothing but a scale word and whitespace between two numbers. */
    private val betweenNumbers = Regex(
        "^[\\s\u00A0]*(?:(?:" + multipliers.keys.joinToString("|") + ")[\\s\u00A0]*)?\$",
        RegexOption.IGNORE_CASE)

    /** A "total"/"grand total"/"subtotal" word in the text. */
    private val totalWords = Regex(
        "(?:^|[^\\p{L}])(?:total|grand total|sub-?total|sum|" +
        "المجموع|مجموع|الإجمالي|الاجمالي|إجمالي|اجمالي)(?![\\p{L}])", RegexOption.IGNORE_CASE)

    /** A year/copyright word right before the number: "in 2024", "© 2018", "منذ 2020". */
    private val yearBefore = Regex(
        "(?:^|[^\\p{L}])(?:in|since|year|of|from|until|by|©|عام|سنة|منذ|في)[\\s\u00A0]$", RegexOption.IGNORE_CASE)
    /** English and Arabic month names. */
    private val months =
        "jan(?:uary)?|feb(?:ruary)?|mar(?:ch)?|apr(?:il)?|may|jun(?:e)?|jul(?:y)?|aug(?:ust)?|" +
        "sep(?:t(?:ember)?)?|oct(?:ober)?|nov(?:ember)?|dec(?:ember)?|" +
        "يناير|فبراير|مارس|أبريل|ابريل|إبريل|مايو|يونيو|يونيه|يوليو|يوليه|" +
        "أغسطس|اغسطس|سبتمبر|أكتوبر|اكتوبر|نوفمبر|ديسمبر|" +
        "كانون الثاني|شباط|آذار|نيسان|أيار|حزيران|تموز|آب|أيلول|" +
        "تشرين الأول|تشرين الثاني|كانون الأول"

    private val flowWords = MoneyWords.rules

    /** An Arabic price preposition right before the number: "هجيب جهاز بـ150". */
    internal val forPrice = Regex(
        "(?:^|[^\\p{L}])[وف]?(?:ب|بـ|بسعر|بقيمة)[\\s\u00A0]?\$")

    /** The whole string is arithmetic — never money. */
    private val sumOnly = Regex("^[\\d\\s.+\\-*/()%^√]+$")

    /** A WRITTEN percentage: "22%", "15 percent", "٢٥ بالمية". */
    private val percentWritten = Regex(
        "(?<![\\d.])(\\d+(?:\\.\\d+)?)\\s?(?:%|percent|per cent|بالمية|بالميه|" +
        "بالمئة|بالمئه|بالمائة|في المية|في الميه|في المئة|في المائة|بالمية)",
        RegexOption.IGNORE_CASE)

    /** Spans holding figures that are not money: phone numbers, dates, times
     *  and version numbers. */
    private val spanRules: List<Pair<Regex, Skip>> = listOf(
        Regex("(?<![\\d\\p{L}])(?:\\+\\d{1,3}[\\s\u00A0-]?)?\\(?0?\\d{1,3}\\)?" +
            "(?:[\\s\u00A0-]?\\d{2,4}){2,4}(?!\\d)") to Skip.PHONE,
        Regex("(?<!\\d)\\d{1,4}[/.-]\\d{1,2}[/.-]\\d{1,4}(?!\\d)") to Skip.DATE,
        Regex("(?<![\\d\\p{L}])\\d{1,2}(?:st|nd|rd|th)?[\\s\u00A0]+(?:$months)\\.?" +
            "(?:,?[\\s\u00A0]+\\d{4})?(?![\\p{L}])", RegexOption.IGNORE_CASE) to Skip.DATE,
        Regex("(?<![\\p{L}])(?:$months)\\.?[\\s\u00A0]+\\d{1,2}(?:st|nd|rd|th)?" +
            "(?:,?[\\s\u00A0]+\\d{4})?(?!\\d)", RegexOption.IGNORE_CASE) to Skip.DATE,
        Regex("(?<!\\d)\\d{1,2}:\\d{2}(?::\\d{2})?" +
            "(?:[\\s\u00A0]?(?:am|pm|a\\.m\\.|p\\.m\\.|ص|م))?" +
            "(?![\\p{L}\\d])", RegexOption.IGNORE_CASE) to Skip.TIME,
        Regex("(?<![\\d\\p{L}])\\d{1,2}[\\s\u00A0]?(?:am|pm|a\\.m\\.|p\\.m\\.)" +
            "(?![\\p{L}])", RegexOption.IGNORE_CASE) to Skip.TIME,
        // Dotted version numbers (2.4.7, 18.2.4.1) are never money decimals.
        Regex("(?<![\\d.])\\d+\\.\\d+\\.\\d+(?:\\.\\d+)*(?![\\d])") to Skip.VERSION)

    /** A "+" between a number and the next, with only letters and blanks
     *  beside it: "coffee 6 + tea 4". */
    private val plusBefore = Regex("\\d[\\p{L} \\t]{0,30}\\+[ \\t]*\$")
    /**
     * This is the counterpart of plusBefore, tested on the text after a figure: up to 30 letters,
     * spaces or tabs, then a "+", optional spaces or tabs, and then a digit. A line break stops
     * the match, so a "+" on the next line does not join two figures. " tea + 4" matches, while "
     * + tea 4" does not, since a digit must follow the "+".
     */
    private val plusAfter = Regex("^[\\p{L} \\t]{0,30}\\+[ \\t]*\\d")

    // ── The number itself ───────────────────────────────────────────
    /**
     * A figure with an optional minus sign: dotted thousands with a comma
     * decimal (1.234,50), comma, apostrophe or no-break-space thousands
     * (2,500 · 1,234,567 · 2,500.50), a plain decimal or a leading-dot decimal.
     */
    private val number = Regex(
        "(?<![\\d.,])(-)?(\\d{1,3}(?:\\.\\d{3})+,\\d{1,2}|" +
        "\\d{1,3}(?:[,'\u00A0]\\d{3})+(?:\\.\\d+)?|" +
        "\\d+(?:\\.\\d+)?|\\.\\d+)(?![\\d])")

    /** A single money word without a figure — Arabic with an optional "ب"
     *  prefix, English after "a"/"an" — optionally with "واحد" or a half or
     *  quarter. */
    private val bareMoney = Regex(
        "(?<![\\p{L}\\d])[وف]?(?:(بـ?\\s?)?(" + Lexicon.arOneMoney + ")(?:\\s+(واحد|واحدة)" +
        "|\\s+و\\s*(نصف|نص|ربع))?|(an?)\\s+(" + Lexicon.enOneMoney + ")" +
        "(?:\\s+and\\s+a\\s+(half|quarter))?)(?![\\p{L}])" +
        "(?![\\s\u00A0]+(?:${Words.enWord})(?![\\p{L}]))" +
        "(?!\\s*ال)", RegexOption.IGNORE_CASE)

    /** Nothing but an optional currency and a joining word between two amounts. */
    private val coinJoin = Regex(
        "^[\\s\u00A0]*(?:(?:" + currencyAlt + ")\\.?[\\s\u00A0]*)?(?:و|and|&|,|،)?[\\s\u00A0]*\$",
        RegexOption.IGNORE_CASE)

    /** A "remaining" phrase right before a figure: "ضايل معي ٢٠". */
    private val restBefore = Regex(
        "(?<![\\p{L}])[وف]?(?:مش\\s+|ما\\s+|ما\\s+عاد\\s+|بس\\s+)?(?:ضايل|ظايل|ضل|ظل|باقي|بقي|بقى|فاضل|متبقي|يتبقى|تبقى|بقالي|باقيلي|ضايلي|ظايلي|ضلي)" +
        "(?:\\s+(?:معي|معاي|معايا|عندي|لي|معه|معها|معاه|عنده|عندها|له|لها|معنا|عندنا|لنا))?" +
        "(?:\\s+(?:غير|بس|فقط|إلا|الا|سوى))?[\\s\u00A0]*\$", RegexOption.IGNORE_CASE)
    /**
     * This is anchored at the start, for the text after a figure: any blanks, an optional
     * currency, then "left" or "remaining" as a whole word. "20 left" matches, while "20 leftover"
     * does not, since a letter follows "left".
     */
    private val restAfter = Regex(
        "^[\\s\u00A0]*(?:(?:" + currencyAlt + ")\\.?[\\s\u00A0]*)?(?:left|remaining)(?![\\p{L}])",
        RegexOption.IGNORE_CASE)
    /** A figure preceded by a STARTING-BALANCE phrase — "معي 500 دينار", "I had 500 dollars". */
    private val startBefore = Regex(
        "(?<![\\p{L}])[وف]?(?:معي|معاي|معايا|عندي|كان\\s+معي|كان\\s+عندي|كان\\s+معاي|" +
        "كان\\s+مع\\s+\\p{L}+|كانت\\s+مع\\s+\\p{L}+|استلمت|قبضت|جاني|i\\s+had|i\\s+have|had|has|received)[\\s\u00A0]*\$",
        RegexOption.IGNORE_CASE)
    /** Reduction vocabulary: discounts, refunds and money given back. */
    private val reductionCue = Regex(
        "(?<![\\p{L}])[وف]?(?:خصم|خصما|\u062e\u0635\u0645\u064b\u0627|تخفيض|تخفيضا|تنزيل|رجع|رجعت|رجعو|رجعوا|ارجع|أرجع|ارجعت|أرجعت|استرجع|استرجعت|استرد|استردت|" +
        "discount|refund|refunded|returned|cashback|cash\\s+back|money\\s+back)(?![\\p{L}])",
        RegexOption.IGNORE_CASE)
    /** Asks for the plain sum or net total, explicitly. */
    private val netAsk = Regex(
        "(?<![\\p{L}])(?:صافي|مجموع|المجموع|إجمالي|اجمالي|الإجمالي|كم\\s+دفع|كم\\s+صرف|" +
        "كام\\s+دفع|قديش\\s+دفع|net|total|altogether|in\\s+all|" +
        "how\\s+much\\s+(?:did|does|has|have)\\s+\\p{L}+\\s+(?:pay|spend|paid|spent))",
        RegexOption.IGNORE_CASE)
    /**
     * This matches a whole string, so it is meant for one word at a time. Unlike reductionCue it
     * takes no "و" or "ف" prefix and no refund words. "خصم" matches, while "الخصم" and "refund" do
     * not.
     */
    private val discountWord = Regex(
        "^(?:خصم|خصما|\u062e\u0635\u0645\u064b\u0627|تخفيض|تخفيضا|discount|cashback)\$", RegexOption.IGNORE_CASE)

    // ---- normalisers --------------------------------------------------------

    private fun normalise(s: String): String = Words.digits(mapChars(s))

    // Maps Arabic and Persian digits and punctuation to their ASCII forms and
    // turns the narrow and thin spaces into a no-break space.
    private fun mapChars(s: String): String {
        // Every input char yields exactly one output char, so offsets found in the mapped text
        // stay valid in the original.
        val out = StringBuilder(s.length)
        for (ch in s) {
            val c = ch.code
            out.append(
                when {
                    // Subtracting the block start and adding 48 gives the ASCII digit, so U+0663
                    // becomes '3'.
                    c in 0x0660..0x0669 -> (c - 0x0660 + 48).toChar() // Arabic digits
                    c in 0x06F0..0x06F9 -> (c - 0x06F0 + 48).toChar() // Persian digits
                    ch == '٫' -> '.' // Arabic decimal separator
                    ch == '٬' -> ',' // Arabic thousands separator
                    ch == '٪' -> '%'
                    ch == '−' || ch == '–' -> '-'
                    // All three spaces collapse to one kind, so later patterns need to match only
                    // the no-break space.
                    ch == '\u00A0' || ch == '\u202F' || ch == '\u2009' -> '\u00A0'
                    else -> ch
                },
            )
        }
        return out.toString()
    }

    // True when a label candidate holds only label-legal words: no asking,
    // no purchase, change, money or measure cue.
    private fun isLabel(words: String): Boolean = words.split(Regex("[\\s\u00a0]+")).none { t ->
        notLabelWord.matches(t) ||
            t.lowercase() in Problems.askWords ||
            Problems.purchase.matches(t) ||
            Problems.changeCue.matches(t) ||
            Problems.isMoneyWord(t) ||
            Problems.isMeasure(t)
    }

    // ---- currencies (lexicon) ---------------------------------------------

    internal fun currencyCode(word: String): String? = currencyEntry(word)?.code

    // The family a currency word belongs to ("" or no hit: none).
    private fun currencyFamily(w: String): String? = currencyEntry(w)?.family?.takeIf { it.isNotEmpty() }

    private fun currencyEntry(word: String): CurrencyWord? {
        // A trailing dot is ignored, so a word at a sentence end or an abbreviation still matches.
        val n = word.trim().trimEnd('.')
        // Exact entries compare case-sensitively and the rest ignore case. The first entry in
        // lexicon order wins.
        return currencyNames.find { if (it.exact) it.word == n else it.word.equals(n, ignoreCase = true) }
    }


    /** (rate per unit, ISO code) for one named subunit, preferring the rate for [main]. */
    internal fun subPer(word: String, main: String?): Pair<Int, String>? {
        val w = word.trim().lowercase()
        val entry = Lexicon.subunits.firstOrNull { e -> e.first.lowercase() == w } ?: return null
        val parts = entry.second.split(" ").map {
            // Entries look like "CODE:rate CODE:rate". The split is at the last colon, and a rate
            // that is not a number makes toInt throw.
            val i = it.lastIndexOf(':')
            it.substring(0, i) to it.substring(i + 1).toInt()
        }
        // Falls back to the first pair when main is null or not listed.
        val hit = parts.firstOrNull { it.first == main } ?: parts[0]
        // The rate comes first and the code second, the reverse of the parsed pair.
        return hit.second to hit.first
    }



    /**
     * The ISO currency a text names: the most frequent code among recognised
     * names, ties falling to the first named. Without any name a subunit word
     * decides; null when there is none either.
     */
    internal fun textCurrency(t: String): String? {
        val hits = currencyAll.findAll(t).mapNotNull {
            val e = currencyEntry(it.groupValues[1]) ?: return@mapNotNull null
            // A "pound" followed by "of" or preceded by "a/per/each/every/the"
            // is a weight, not money: "a pound of meat".
            val end = it.range.last + 1
            // Assumes group 1 ends where the whole match ends.
            val start = end - it.groupValues[1].length
            if (Regex("^pounds?$", RegexOption.IGNORE_CASE).matches(it.groupValues[1]) &&
                (
                    Regex("^\\s+of(?![\\p{L}])", RegexOption.IGNORE_CASE).containsMatchIn(t.substring(end)) ||
                        Regex("(?:^|[^\\p{L}])(?:a|per|each|every|the)\\s+$", RegexOption.IGNORE_CASE)
                            .containsMatchIn(t.substring(maxOf(0, start - 8), start))
                    )
            ) {
                return@mapNotNull null
            }
            e
        }.toList()
        return if (hits.isEmpty()) {
            // With no main currency given, the first listed pair of the subunit decides the code.
            coinAll.find(t)?.let { subPer(it.groupValues[1], null)?.second }
        } else {
            val codes = hits.map { e ->
                // A family word resolves to the one specific currency of its
                // family that was also named; otherwise it keeps its own code.
                if (e.family.isEmpty()) {
                    e.code
                } else {
                    val words = e.family.split(" ")
                    val specific = hits.filter { h ->
                        h.family.isEmpty() && words.any { it == h.code }
                    }.map { it.code }.distinct()
                    // A family word plus one named member counts as that member. With two
                    // different members named, it keeps its own code.
                    if (specific.size == 1) specific[0] else e.code
                }
            }
            val counts = codes.groupingBy { it }.eachCount()
            val m = counts.values.max()
            // With a tied count, the code that appears earliest in the text wins. The max is safe
            // because hits is not empty here.
            codes.first { counts[it] == m }
        }
    }

    // ---- money flow around a number ---------------------------------------


    private fun flowBefore(t: String, pos: Int): Flow = flowAt(t, pos).first

    // The flow cue nearest before pos within its sentence, and where the text
    // after that cue begins in t (-1 without a cue).
    private fun flowAt(t: String, pos: Int): Pair<Flow, Int> {
        var scopeStart = 0
        for (i in pos - 1 downTo 0) {
            // A dot between digits ("3.145") is a decimal point, not a stop.
            if (t[i] in "\n.!?;\u061b") {
                if (t[i] == '.' && i > 0 && t[i - 1].isDigit() && i + 1 < t.length && t[i + 1].isDigit()) continue
                scopeStart = i + 1
                break
            }
        }
        val (clause, starts) = MoneyWords.fold(t.substring(scopeStart, pos))
        var flow = Flow.NONE
        var bestEnd = -1
        var bestLen = 0
        for ((re, f) in flowWords) {
            for (m in re.findAll(clause)) {
                val end = m.range.last + 1
                val len = m.value.length
                // The cue ending latest wins. On equal ends the longer match wins, so a longer
                // phrase beats a shorter one inside it.
                if (end > bestEnd || (end == bestEnd && len > bestLen)) {
                    bestEnd = end
                    bestLen = len
                    flow = f
                }
            }
        }
        // A price phrase right before the number means money going out,
        // unless the clause says something was sold.
        val recent = t.substring(maxOf(scopeStart, pos - 8), pos)
        if (forPrice.containsMatchIn(recent) &&
            !Problems.soldIt.containsMatchIn(t.substring(scopeStart, pos))
        ) {
            flow = Flow.OUT
        }
        // Map the end of the latest matched cue back into t.
        val start = if (bestEnd <= 0) -1 else scopeStart + starts[bestEnd - 1] + 1
        return flow to start
    }

    private fun flowOf(t: String, ph: Phrase): Flow = when {
        ph.kind == "split" -> Flow.OUT
        // Per-item prices: a sale verb just before them means money coming in.
        ph.kind == "each" -> if (Regex("(?:sold|sell|selling|بعت|بعنا|نبيع|بيع)\\s*\\S*\\s*$", RegexOption.IGNORE_CASE)
                .containsMatchIn(t.substring(maxOf(0, ph.start - 30), ph.start))
            ) {
                Flow.IN
            } else {
                Flow.OUT
            }
        else -> flowBefore(t, ph.start)
    }




    // Spoken sums read in words; those that finish with = read just the same.
    private fun sumSymbols(t0: String): String {
        var t = t0.trim().removeSuffix("=").trim()
        t = t.replace(Regex("(?<![\\p{L}])(?:$currencyAlt)(?![\\p{L}])", RegexOption.IGNORE_CASE), " ")
        t = t.replace('×', '*').replace('÷', '/').replace('∗', '*').replace('∕', '/').replace("**", "^")
        // a letter x next to digits, spaces or brackets on both sides is
        // multiplication in math talk.
        t = t.replace(Regex("(?<=[\\d)\\s])[xX](?=[\\s\\d(])"), "*")
        // Only a comma followed by exactly three digits is read as a
        // thousands group and dropped.
        t = t.replace(Regex("(?<=\\d),(?=\\d{3}(?!\\d))"), "").replace('\u00a0', ' ')
        return t
    }

    private fun equation(text: String): BigDecimal? {
        val n = sumSymbols(normalise(text))
        val o = sumOnly.matches(n)
        var r = if (o) n else {
            val spoken = SpokenSum.read(sumSymbols(normalise(Words.sumDigits(text)))).trim()
            if (Regex("^[\\d(√]").containsMatchIn(spoken)) spoken else null
        }
        if (r == null || !sumOnly.matches(r)) return null
        // An expression is an actual operation: a number, an operator, another
        // number. A bare "-5" matches the shape but is not a calculation.
        val hasOp = Regex("""\d[\s)%]*[+\-*/^][\s(√]*[\d(.√]|√\s*[\d(]""").containsMatchIn(r)
        if (!hasOp) return null
        // Spaces are removed only after the operator check, because that pattern relies on \s
        // between tokens.
        r = r.replace(" ", "")
        return runCatching { Calc(r).run() }.getOrNull()
    }

    /** Evaluate a bare arithmetic expression; null if it isn't one. */
    fun calc(expr: String): BigDecimal? {
        val n = normalise(expr).replace('×', '*').replace('÷', '/').replace('−', '-')
            .replace(",", "").replace(" ", "")
        // Only digits, dots, brackets, % and + - * / pass here, so ^ and √ are refused, unlike in
        // equation.
        if (n.isEmpty() || !n.matches(Regex("^[\\d.+\\-*/()%]+$"))) return null
        return runCatching { Calc(n).run() }.getOrNull()
    }

    fun percentOf(total: BigDecimal, rate: BigDecimal): BigDecimal =
        total.multiply(rate).divide(BigDecimal(100))

    fun whatPercent(a: BigDecimal, b: BigDecimal): BigDecimal? =
        if (b.signum() == 0) null else a.multiply(BigDecimal(100)).divide(b, 10, RoundingMode.HALF_UP)

    fun change(a: BigDecimal, b: BigDecimal): BigDecimal? =
        if (a.signum() == 0) null else (b - a).multiply(BigDecimal(100)).divide(a, 10, RoundingMode.HALF_UP)

    /** The trimmed line of text that holds the range from start to end. */
    fun lineAround(t: String, start: Int, end: Int): String {
        // The search starts at start - 1 so a newline sitting at start is not taken as the end of
        // the previous line. When start is 0, no newline is found and the line begins at 0.
        val from = t.lastIndexOf('\n', (start - 1)).let { if (it < 0) 0 else it + 1 }
        val to = t.indexOf('\n', end).let { if (it < 0) t.length else it }
        return t.substring(from, to).trim()
    }

    /** Parse a normalised number token into a value, or null. */
    internal fun parseValue(raw: String): BigDecimal? = runCatching {
        // Only the shape 1.234,56 is read the European way; anything else
        // drops commas, apostrophes and no-break spaces.
        val clean = when {
            // Only this shape is read the European way, so "1.234,56" becomes 1234.56. "1,234.56"
            // takes the other branch and becomes 1234.56 too.
            raw.matches(Regex("^\\d{1,3}(?:\\.\\d{3})+,\\d{1,2}$")) -> raw.replace(".", "").replace(',', '.')
            else -> raw.replace(",", "").replace("'", "").replace("\u00a0", "")
        }
        BigDecimal(clean)
    }.getOrNull()

    /** Read a block of text and return every number found. */
    fun read(text: String): Reading {
        val reading = readText(text)
        // Tag each figure with the span in which it sits, when there is one.
        val spans = Words.spans(text)
        if (spans.isEmpty()) return reading
        return reading.copy(items = reading.items.map { f ->
            val span = spans.firstOrNull { f.start in it.first until it.second }
            // The span is stretched to the figure's end when the figure runs past it, so the
            // tagged text always covers the whole figure.
            if (span != null) f.copy(span = text.substring(span.first, maxOf(f.end, span.second)), spanStart = span.first, spanEnd = maxOf(f.end, span.second)) else f
        })
    }

    /**
     * The reading with the screen's coin setting: without [coins], amounts named in a subunit
     * ("50 cents", "قرش") stay unticked. With [aiOwnsWords] the AI answers the word problem, so
     * the local word-problem total is left out.
     */
    fun read(text: String, coins: Boolean, aiOwnsWords: Boolean = false): Reading {
        val r = read(text)
        val items = if (coins) r.items else r.items.map { if (it.sub != null) it.copy(on = false) else it }
        return r.copy(items = items, problemTotal = if (aiOwnsWords) null else r.problemTotal)
    }

    private fun readText(text: String): Reading {
        val t = normalise(text)
        // First pass: identify what each span IS, so the number pass can skip it.
        val skip = arrayOfNulls<Skip>(t.length)
        for ((re, kind) in spanRules) {
            re.findAll(t).forEach { m ->
                // A phone needs at least nine digits and a leading +, 0 or (, so product codes are not taken for phones.
                if (kind == Skip.PHONE) {
                    val digits = m.value.count { it.isDigit() }
                    if (digits < 9 || (!m.value.trimStart().startsWith("+") && !m.value.trimStart().startsWith("0") && !m.value.trimStart().startsWith("("))) return@forEach
                }
                // The first rule to claim a character keeps it, so the order of spanRules sets
                // which kind wins where matches overlap.
                for (i in m.range) if (skip[i] == null) skip[i] = kind
            }
        }
        // A worded problem or a payment is read first.
        val problem = Problems.solve(t)
        val paidProblem = Problems.paid(t, problem)
        if (problem != null || paidProblem != null) {
            // When problemReading gives null, the net and plain steps below are skipped because a
            // problem was found, and the text falls through to the arithmetic reading.
            problemReading(text, t, problem, paidProblem, plainReading(text, t, skip))?.let { return it }
        }
        // Otherwise a net reading, when there is one.
        if (problem == null && paidProblem == null) netReading(text, t, plainReading(text, t, skip))?.let { return it }
        // Text that does not look like a problem gets the plain reading.
        val isPlain = problem == null && paidProblem == null && !Problems.looksLike(t)
        if (isPlain) {
            val attempt = plainReading(text, t, skip)
            restReading(t, attempt)?.let { return it }
            return attempt
        }
        // Everything else is read as arithmetic.
        val items = number.findAll(t).mapNotNull(ReadTextItem(text)).toList()
        return Reading(items, null, isArithmetic = true)
    }



    /**
     * Indices found in t are used to cut text and to read marked, so t and text must line up
     * character for character, and marked must be at least as long as t.
     */
    private fun plainReading(text: String, t: String, marked: Array<Skip?>): Reading {
        val phrases = Phrases.find(t)
        val found = ArrayList<Found>()

        // A currency word without digits counts as one unit plus any fraction word
        val money = ArrayList<Found>()
        for (m in bareMoney.findAll(t)) {
            val withCurrency = m.groups[2] != null
            // A bare currency word with nothing around it is no amount
            if (withCurrency && m.groupValues[1].isEmpty() &&
                m.groupValues[3].isEmpty() && m.groupValues[4].isEmpty()) continue
            // Digits right before: the figure reading takes it
            val before = t.substring((m.range.first - 3).coerceAtLeast(0), m.range.first)
            // Looks back at most three characters for a digit, allowing spaces and one of the two
            // listed letters in between.
            if (Regex("\\p{Nd}[\\s\u00A0]*[\u0648\u0641]?\$").containsMatchIn(before)) continue
            val afterIdx = m.range.last + 1
            val rest = t.substring(afterIdx)
            val next = Regex("^[\\s\u00A0]*\\p{Nd}[\\p{Nd}.,]*").find(rest)
            // Digits right after are left to the figure reading unless a
            // currency or a subunit follows them
            if (next != null && m.groupValues[3].isEmpty() &&
                m.groupValues[4].isEmpty() && m.groupValues[7].isEmpty()) {
                val tail = t.substring(afterIdx + next.value.length)
                if (!currencyAfter.containsMatchIn(tail) &&
                    !subAfter.containsMatchIn(tail)) continue
            }
            val written = m.groupValues[if (withCurrency) 2 else 6]
            var frWord = m.groupValues[4]
            if (frWord.isEmpty()) frWord = m.groupValues[7]
            val fraction = if (frWord.isNotEmpty())
                BigDecimal(Words.fracOf(frWord)) else BigDecimal.ZERO
            // A bare currency word is worth one unit plus its fraction word. If fracOf gives 0.5,
            // the amount is 1.5.
            money.add(Found(fraction.add(BigDecimal.ONE), text.substring(m.range.first, afterIdx),
                m.range.first, afterIdx, currencyCode(written), null, true, lineAround(text, m.range.first, afterIdx),
                flowBefore(t, m.range.first), fam = currencyFamily(written), hint = true))
        }
        // Phrases overlapping a bare currency word are dropped
        val kept = phrases.filter { p -> money.none { p.start < it.end && it.start < p.end } }

        // Figures written in digits
        var parsed = 0
        var conjoin: Pair<Int, Boolean>? = null
        for (m in number.findAll(t)) {
            val digitGroup = m.groups[2]!!.range
            val idx = m.range.first
            val afterIdx = m.range.last + 1
            // Bare-money entries are merged in by start position, so found stays ordered while
            // figures are added. The list checks below rely on found.lastOrNull() being the entry
            // just before this figure.
            while (parsed < money.size && money[parsed].start < idx) {
                found.add(money[parsed]); parsed++
            }
            val raw = text.substring(idx, afterIdx)
            var value = parseValue(m.groupValues[2]) ?: continue
            // A minus sign counts only when no letter or digit touches it on the left, so "A-5"
            // and "3-5" stay positive.
            if (m.groups[1] != null && (idx == 0 || !t[idx - 1].isLetterOrDigit())) value = -value
            // Digits inside a written-out phrase are only part of it
            val embedded = kept.firstOrNull { digitGroup.first >= it.start && digitGroup.first < it.end }
            if (embedded != null) {
                found.add(Found(value, raw, idx, afterIdx, null, Skip.PART, false, lineAround(text, idx, afterIdx))); continue
            }
            val before = t.substring((idx - 24).coerceAtLeast(0), idx)
            var after = t.substring(afterIdx, (m.range.last + 29).coerceAtMost(t.length))
            // afterAll keeps the whole 28-character window after the figure, because after is cut
            // down once hundreds or multiplier words are taken off.
            val afterAll = after
            var skip: Skip? = marked[digitGroup.first]
            var labelled = priceBefore.containsMatchIn(before)

            // Hundreds after digits: "25 hundred riyals" = 25 × 100.
            hundredsAfter.find(after)?.let {
                // Hundreds are taken before a multiplier, so "2 hundred thousand" is 2 × 100 ×
                // 1000 = 200,000.
                value = value * BigDecimal(100)
                after = after.substring(it.value.length)
                labelled = true
            }
            // Multiplier after figure: "2 billion" = 2 × 1,000,000,000.
            multiplier.find(after)?.let {
                // The first key in insertion order that fully matches the captured word wins,
                // ignoring case. If no key matches, first throws.
                value = value * multipliers.entries.first { (k, _) ->
                    Regex("^(?:$k)\$", RegexOption.IGNORE_CASE).matches(it.groupValues[1])
                }.value
                after = after.substring(it.value.length)
                labelled = true
            }

            // Letters or a currency sign glued before the figure
            var glue = before.takeLastWhile { it.isLetter() || it in SYMBOLS }
            // A glued run that matches arPrefix is not treated as a glued word.
            if (arPrefix.matches(glue)) glue = ""
            // Letters, percent or degree signs glued after the figure
            val afterUnitIdx = after.indexOfFirst {
                !it.isLetter() && it != '%' && it != '\u00B0' }
            val afterUnit = if (afterUnitIdx < 0) after else after.substring(0, afterUnitIdx)
            var currency: String? = null
            var prefixed = false // currency directly before the figure
            var fam: String? = null // currency family even without code
            var sub: String? = null // subunit word, such as cents
            if (skip == null && glue.isNotEmpty() && !before.endsWith(" ")) {
                currency = currencyCode(glue)
                fam = currencyFamily(glue)
                prefixed = currency != null
                if (currency == null) {
                    // A glued word that is neither a currency nor a lone currency sign
                    if (glue.length != 1 || glue[0] !in SYMBOLS) skip = Skip.WORD
                }
            }
            // A glued suffix: currency, subunit, percent, ordinal, time or unit
            if (skip == null && afterUnit.isNotEmpty()) {
                val code = currencyCode(afterUnit)
                if (code != null) { currency = code; fam = currencyFamily(afterUnit) }
                else {
                    val per = subPer(afterUnit, null)
                    if (per != null) { currency = per.second; sub = afterUnit }
                    else when {
                        afterUnit.lowercase() == "%" -> skip = Skip.PERCENT
                        afterUnit.lowercase() in setOf("st", "nd", "rd", "th") -> skip = Skip.ORDINAL
                        // Time glued to the figure: "9.30am"
                        afterUnit.lowercase() in setOf("am", "pm") -> skip = Skip.TIME
                        unitAfter.containsMatchIn(afterUnit) -> skip = Skip.UNIT
                        else -> skip = Skip.WORD
                    }
                }
            }

            // A currency shortly before counts unless it sits inside a bare
            // currency word or between this figure and an earlier one
            // without a currency sign: "400 - 500 ريال".
            if (skip == null && currency == null) {
                currencyBefore.find(before)?.let { cm ->
                    val cur = cm.groupValues[1]
                    // Turns the match position inside the before window into a position in t.
                    val start = idx - before.length + cm.range.first + cm.value.indexOf(cur)
                    val previous = conjoin
                    // A currency word sitting right after an earlier figure that had no currency
                    // before it belongs to that figure, not to this one.
                    val between = previous != null && !previous.second &&
                        betweenNumbers.matches(t.substring(previous.first, start))
                    val inMoney = money.any { start >= it.start && start < it.end }
                    if (!between && !inMoney) { currency = currencyCode(cur); fam = currencyFamily(cur); prefixed = true }
                }
                if (currency == null) currencyAfter.find(after)?.let {
                    currency = currencyCode(it.value); fam = currencyFamily(it.value) }
                // Subunit word after the figure
                if (currency == null) {
                    subAfter.find(after)?.let {
                        val cur = it.groupValues[1]
                        // subAfter's group must be a word subPer knows, or the non-null assertion
                        // throws.
                        sub = cur; currency = subPer(cur, null)!!.second }
                }
            }
            // A fraction word after the figure completes money that is no subunit
            if (skip == null && currency != null && sub == null) {
                fracAfter.find(after)?.let {
                    val fracWord = it.groupValues[1].ifEmpty { it.groupValues[2] }
                    value = value + BigDecimal(Words.fracOf(fracWord))
                }
            }

            if (skip == null && currency == null) {
                if (percentAfter.containsMatchIn(after)) skip = Skip.PERCENT
                else if (unitAfter.containsMatchIn(after) && !kmAsk.containsMatchIn(after)) skip = Skip.UNIT
                else if (labelBefore.containsMatchIn(before)) skip = Skip.LABEL
                else if (m.groupValues[2].length == 4 && value.toInt() in 1900..2099 && value.scale() <= 0 && yearBefore.containsMatchIn(before)) skip = Skip.YEAR
                else if (before.endsWith("#")) skip = Skip.LABEL
            }
            // Uses afterAll, so a plus sign after a multiplier word is still seen.
            if (skip == null && currency == null && (plusBefore.containsMatchIn(before) || plusAfter.containsMatchIn(afterAll))) {
                labelled = true
            }
            // A figure continuing a list after money is money too
            val above = found.lastOrNull()
            if (skip == null && currency == null && !labelled &&
                above != null && above.skip == null && (above.currency != null || above.hint) &&
                t.substring(above.end, idx).matches(listGoesOn) &&
                (itemEnds.containsMatchIn(after) || labelItemEnds.containsMatchIn(after) ||
                    Regex("^[\\s\u00A0]*\\p{Nd}").containsMatchIn(after))) labelled = true
            // A list item marker between the money above and this figure
            if (skip == null && currency == null && !labelled &&
                above != null && above.skip == null && (above.currency != null || above.hint) &&
                listItem.containsMatchIn(t.substring(above.end, idx)) && itemEnds.containsMatchIn(after)) labelled = true
            // A spoken list item between the money above and this figure
            if (skip == null && currency == null && !labelled &&
                above != null && above.skip == null && (above.currency != null || above.hint) &&
                listItemSpoken.containsMatchIn(t.substring(above.end, idx)) && itemEnds.containsMatchIn(after)) labelled = true
            // A label between the money above and this figure
            if (skip == null && currency == null && !labelled &&
                above != null && above.skip == null && (above.currency != null || above.hint) &&
                labelItemEnds.containsMatchIn(after)) {
                val gap = t.substring(above.end, idx)
                labelGap.find(gap)?.let {
                    if (isLabel(it.groupValues[1])) labelled = true
                }
            }
            // Earlier on the line a TOTAL word stands ("Total: 120")
            if (skip == null) {
                // With no newline before idx, lastIndexOf returns -1 and the line starts at 0.
                val lineStart = t.lastIndexOf('\n', idx - 1) + 1
                val lineBefore = t.substring(lineStart, idx)
                if (totalWords.containsMatchIn(lineBefore)) skip = Skip.TOTAL
            }
            // A flow keyword shortly before, with no digit between, marks the figure as money
            val (flow, anchor) = flowAt(t, idx)
            // The flow keyword must start no more than 30 characters before the figure, with no
            // digit in between.
            if (flow != Flow.NONE && anchor >= 0 && idx - anchor <= 30 &&
                !t.substring(anchor, idx).any { it.isDigit() }) labelled = true
            found.add(Found(value, raw, idx, afterIdx, currency, skip, skip == null, lineAround(text, idx, afterIdx), flow, labelled = labelled, fam = fam, sub = sub))
            // Lets the next figure tell whether a currency word between the two belongs to this
            // one.
            conjoin = afterIdx to prefixed
        }
        while (parsed < money.size) found.add(money[parsed++])
        // A bare figure before money, with a list marker between and an
        // item end right after it, is a list entry too
        for (i in found.size - 2 downTo 0) {
            val prev = found[i]; val item = found[i + 1]
            if (prev.skip != null || prev.currency != null || prev.hint) continue
            if (item.skip != null || !(item.currency != null || item.hint)) continue
            val between = t.substring(prev.end, item.start)
            if ((between.contains(listItem) || between.contains(listItemSpoken)) &&
                t.substring(prev.end, (prev.end + 28).coerceAtMost(t.length)).contains(itemEnds))
                found[i] = prev.copy(labelled = true)
        }
        // A label before a bare figure and another between it and the
        // money after mark the figure as a list entry
        for (i in found.size - 2 downTo 0) {
            val prev = found[i]; val item = found[i + 1]
            if (prev.skip != null || prev.currency != null || prev.hint) continue
            if (item.skip != null || !(item.currency != null || item.hint)) continue
            val between = t.substring(prev.end, item.start)
            val colon = labelGap.find(between) ?: continue
            // Looks for the starting label only in the 40 characters before the figure. Both this
            // label and the one in the gap must pass isLabel.
            labelStart.find(t.substring((prev.start - 40).coerceAtLeast(0), prev.start)) ?: continue
            if (isLabel(colon.groupValues[1]) && isLabel(labelStart.find(t.substring((prev.start - 40).coerceAtLeast(0), prev.start))!!.groupValues[1]))
                found[i] = prev.copy(labelled = true)
        }

        // Written-out amounts join as money
        for (ph in kept) {
            found.add(Found(ph.value, text.substring(ph.start, ph.end), ph.start, ph.end, ph.currency, null, true, lineAround(text, ph.start, ph.end), flowOf(t, ph), ph.explain))
        }
        // Written-out amounts were added last, so sorting puts everything back in text order.
        // sortBy keeps equal starts in their current order.
        found.sortBy { it.start }

        // No equation total is computed when any figure reads as a phone number, date, time or
        // version.
        val total = if (found.any { it.skip in setOf(Skip.PHONE, Skip.DATE, Skip.TIME, Skip.VERSION) }) null else equation(text)

        // A value that only names a currency family takes the currency
        // when exactly one fits
        var solved = found.map { f ->
            val fam = f.fam
            if (f.skip != null || fam == null) f
            else {
                val inFam = familyCurrencies(found, fam)
                // The currency is filled in only when exactly one candidate comes back. Zero or
                // several candidates leave the value as it was.
                if (inFam.size == 1) f.copy(currency = inFam[0]) else f
            }
        }
        val real = solved.filter { it.skip == null && it.currency != null }
        val pct = percentWritten.find(t)?.let { parseValue(it.groupValues[1]) }
        // Without a single real currency amount there is no main currency, so subunits stay
        // unconverted and nothing is marked as other currency.
        if (real.isEmpty()) return Reading(solved, null, total, pct)
        // Main currency: the most frequent, leaving subunit amounts out
        // when there are others; with equal counts the first one wins.
        val withoutSubunits = if (real.any { it.sub == null }) real.filter { it.sub == null } else real
        val counts = withoutSubunits.groupingBy { it.currency }.eachCount()
        // Counts tie toward the earliest amount. For SAR, USD, USD, SAR, SAR is main. real is
        // non-empty here, so max() cannot fail.
        val main = withoutSubunits.first { counts[it.currency] == counts.values.max() }.currency!!
        solved = solved.mapIndexed { i, f ->
            val sub = f.sub
            if (f.skip != null || sub == null) f else {
                // A subunit joined to the amount before takes that amount's currency
                val us = solved.getOrNull(i - 1)
                    ?.takeIf { it.skip == null && it.currency != null && it.sub == null &&
                        it.end <= f.start && t.substring(it.end, f.start).matches(coinJoin) }?.currency
                // The subunit is divided by its per-unit count, rounded half up to 10 places, with
                // trailing zeros stripped. With 100 per unit, 50 becomes 0.5. It takes the
                // currency of the amount just before when coinJoin matches the gap between them,
                // otherwise the main currency.
                val (per, cur) = subPer(sub, us ?: main)!!
                f.copy(value = f.value.divide(BigDecimal(per), 10, RoundingMode.HALF_UP).stripTrailingZeros(), currency = cur)
            }
        }
        // Runs after subunit conversion, so converted subunits are judged by their final currency.
        // Hinted amounts without a currency are the only ones that take the main currency. All
        // other amounts without a currency become not money.
        solved = solved.map { f ->
            if (f.skip != null || f.currency == main) f
            else if (f.currency != null) f.copy(skip = Skip.OTHER_CURRENCY, on = false)
            // A hinted amount without its own currency takes the main one
            else if (f.hint) f.copy(currency = main)
            else f.copy(skip = Skip.NOT_MONEY, on = false)
        }
        return Reading(joinCoins(t, text, solved), main, total, pct)
    }



    // Distinct currencies of plain, unsplit items whose currency is one of the codes in family.
    private fun familyCurrencies(items: ArrayList<Found>, family: String): List<String> =
        items.filter { it.skip == null && it.currency != null && it.fam == null && it.sub == null
            && family.split(" ").contains(it.currency!!) }.map { it.currency!! }.distinct()

    // A sub-unit amount right after a main-unit amount of the same currency, with only joining
    // text between them, is merged into that amount.
    private fun joinCoins(t: String, src: String, m: List<Found>): List<Found> {
        val out = ArrayList<Found>()
        for (n in m) {
            val prev = out.lastOrNull()
            // prev.end <= n.start keeps the substring of the joining text in range.
            if (n.sub != null && prev != null && prev.sub == null
                && prev.currency == n.currency && prev.on == n.on && prev.skip == n.skip
                && prev.end <= n.start
                && t.substring(prev.end, n.start).matches(coinJoin)
            ) {
                val sum = prev.value.add(n.value)
                out[out.size - 1] = prev.copy(
                    value = sum, written = src.substring(prev.start, n.end), end = n.end,
                    reason = format(prev.value) + " + " + format(n.value) + " = " + format(sum),
                )
            } else out.add(n)
        }
        return out
    }

    // An item is the rest of the sum when a rest cue appears up to 40 characters before it
    // or up to 24 characters after it.
    private fun isRest(t: String, f: Found): Boolean =
        restBefore.containsMatchIn(t.substring(max(0, f.start - 40), f.start))
            || restAfter.containsMatchIn(t.substring(f.end, min(t.length, f.end + 24)))

    // A single item worded as the rest of the sum is set aside. Returns a full reading, or
    // null when no such reading applies.
    private fun restReading(t: String, plain: Reading): Reading? {
        val targets = plain.items
            .mapIndexedNotNull { i, f -> if (f.skip == null && isRest(t, f)) i to f else null }
        // No rest item, or several, gives no rest reading.
        if (targets.size != 1) return null
        val (idx, f) = targets[0]
        val adj = plain.items.mapIndexed { i, n ->
            if (i == idx) n.copy(skip = Skip.LEFT, on = false, flow = Flow.NONE) else n
        }
        // Another active item that is not incoming before the first outgoing one only counts
        // when a start cue precedes it; such an item either confirms the flow reading or turns
        // the problem into a remainder question.
        val restRole = adj.indexOfFirst { it.on && it.flow == Flow.OUT }
        // The first item that passes decides the result; the loop never goes on past it.
        for ((i, n) in adj.withIndex()) if (i != idx && n.on) {
            if ((n.flow != Flow.IN || restRole >= 0 && i >= restRole) && !startBefore.containsMatchIn(
                    t.substring(max(0, n.start - 24), n.start))) continue
            val r = Reading(adj, plain.currency, null, plain.percent)
            // compareTo rather than equals, so the same amount at a different scale still matches.
            if (r.hasFlow && r.moneyIn.subtract(r.moneyOut).compareTo(f.value) == 0) return r
            return Reading(adj.map { it.copy(on = false) }, currency = null, askRemainder = true)
        }
        val kept = adj.filter { it.on }
        if (kept.isEmpty()) return null
        // The rest item is read again and added to the kept items; for example, kept 30 and 20
        // with rest 50 give 100.
        val unread = adj.mapIndexed { i, n ->
            if (i == idx) n.copy(skip = null, on = true, reason = "left")
            else n.copy(flow = Flow.NONE)
        }
        return Reading(unread, plain.currency, null, null,
            f.value.add(kept.fold(BigDecimal.ZERO) { s, n -> s.add(n.value) }))
    }

    // In a purchase question with reduction cues (and no percentage), each value tied to a cue
    // is negated; the reading holds when the resulting total stays positive.
    private fun netReading(src: String, t: String, plain: Reading): Reading? {
        // Any percentage wording rules out this reading.
        if (!Problems.question.containsMatchIn(t) || !netAsk.containsMatchIn(t)
            || !Problems.purchase.containsMatchIn(t)
            || Regex("%|بالمية|بالميه|بالمئة|بالمائة|percent", RegexOption.IGNORE_CASE)
                .containsMatchIn(t)) return null
        val cues = reductionCue.findAll(t).toList()
        if (cues.isEmpty()) return null
        // Any inactive item other than these harmless skips rules this reading out.
        if (plain.items.any { !it.on && it.skip !in setOf(
                Skip.DATE, Skip.TIME, Skip.PHONE, Skip.VERSION, Skip.ORDINAL, Skip.YEAR, Skip.LABEL) })
            return null
        val kept = plain.items.filter { it.on }
        val cueIdx = HashSet<Int>()
        for (c in cues) {
            val span = c.range.first
            val after = c.range.last + 1
            // A cue after an item counts only when the cue text is exactly a discount word.
            val cuedBefore = kept.lastOrNull { it.end <= span }
                ?.takeIf { discountWord.matches(c.value.trim()) }
            // Between that item and the cue only an optional dash and an optional currency word
            // with a dot may stand.
            if (cuedBefore != null && t.substring(cuedBefore.end, span)
                    .replace(Regex("^[\\s\u00A0]*[-\u2013]"), "")
                    .matches(Regex("^[\\s\u00A0]*(?:(?:" + currencyAlt + ")\\.?)?[\\s\u00A0]*$",
                        RegexOption.IGNORE_CASE))) {
                // Skips the forward check, so one cue never marks two items.
                cueIdx.add(kept.indexOf(cuedBefore)); continue
            }
            val shown = kept.firstOrNull { it.start >= after } ?: continue
            // Otherwise the cue marks the next item within 60 characters, unless punctuation or a
            // purchase verb lies between them.
            if (shown.start - after <= 60 && !t.substring(after, shown.start)
                    .contains(Regex("[.،,؛;\\n]|(?<![\\p{L}])[وف]?(?:[اأإ]?شتر|شري|شرى|bought|buys?|purchased)",
                        RegexOption.IGNORE_CASE))) cueIdx.add(kept.indexOf(shown))
        }
        // At least one cued and one uncued item are needed; all-cued or single-item wordings give
        // no net reading.
        if (cueIdx.isEmpty() || kept.size < 2 || cueIdx.size == kept.size) return null
        val adj = kept.mapIndexed { i, f ->
            if (i in cueIdx) f.copy(value = f.value.negate(), flow = Flow.NONE,
                reason = "− " + format(f.value))
            else f.copy(flow = Flow.NONE)
        }
        // For example, items 100 and 15 with 15 cued give 100 − 15 = 85; a zero or negative total
        // gives null.
        val total = adj.fold(BigDecimal.ZERO) { s, f -> s.add(f.value) }
        return if (total.signum() > 0)
            Reading(adj, plain.currency, null, null, total) else null
    }



    /** Currency names written right after or right before a figure. */

    /** Problem parsing: each found figure is judged as a line item or money paid. */
    private fun problemReading(
        text: String,
        t: String,
        sol: Problems.Solution?,
        paid: Problems.Paid?,
        plain: Reading,
    ): Reading? {
        val bought = sol?.spans ?: emptyList()
        // Other payment phrases are looked for only when no single payment was found. Otherwise
        // the list stays empty.
        val otherPays = if (paid == null) Problems.paidAll(t) else emptyList()
        // A figure is kept as a line item only if it lies outside every solved item, the payment
        // and any change figure. Kept figures that were off take the message currency.
        val bases = plain.items.filter {
            !inside(bought, it.start) &&
                !isPaid(paid, it) &&
                !isRest(t, it) &&
                ((paid == null && (it.on && ownCurrency(t, it) && !problemReadingIsPayment(otherPays, it))) ||
                    (paid != null && (it.on || it.skip == Skip.NOT_MONEY) && (ownCurrency(t, it) || Problems.paidEndsWell(t, it.end))))
        }.map { if (it.on) it else it.copy(on = true, currency = plain.currency, skip = null) }
        // Reasons that mark a figure as something other than a sum.
        val foreignFits = setOf(
            Skip.DATE, Skip.TIME, Skip.PHONE, Skip.VERSION, Skip.ORDINAL, Skip.YEAR, Skip.LABEL,
        )
        // Positions of group-buy phrases that tie to a kept figure.
        val groupedFigures =
            Problems.groupBuy.findAll(t)
                .filter { m ->
                    m.groupValues[1].toBigDecimalOrNull()?.let { n ->
                        n.signum() > 0 &&
                            bases.any { f -> f.value.compareTo(n) == 0 || f.value.multiply(n).compareTo(n) == 0 }
                    } ?: false
                }.map { it.range.first }.toSet()
        // Every figure in the message must be accounted for — otherwise: no reading.
        for (f in plain.items) {
            // A single figure that fits no role rejects the whole reading. A partial answer is
            // never returned.
            if (!problemReadingPlaced(foreignFits, groupedFigures, t, bases, bought, paid, otherPays, sol, f)) return null
        }
        // A buying word outside every solved item and group-buy phrase leaves the message unread.
        for (m in Problems.boughtWord.findAll(t)) {
            if (inside(bought, m.range.first) || m.range.first in groupedFigures) continue
            return null
        }
        // A buying verb must lead to a solved item, a kept figure or the payment before its
        // clause ends.
        val lines = Problems.joinedLines(t)
        Problems.buyVerb.findAll(lines).forEach { q ->
            val start = q.range.last + 1
            // A clause ends at punctuation, at a newline, at a period not followed by a digit (so
            // "2.5" stays whole) or at the next buying word.
            val stop = Regex("[\u060c,\u061b;!?\u061f\\n]|\\.(?!\\d)|\\s[\u0648\u0641]?(?:[\u0627\u0623\u0625]?\u0634\u062a\u0631|\u0634\u0631\u064a|\u0634\u0631\u062a|\u0634\u0631\u0649|bought|buys?)")
                .find(lines, start)?.range?.first ?: lines.length
            // A question word up to 20 characters before the verb, or a clause ending in "?" or
            // "؟", marks a question rather than a purchase.
            if (Regex(
                    "(?:^|[^\\p{L}])(?:\u0645\u0627|\u0643\u0645|how|what|which)(?:[^\\p{L}]|$)",
                    RegexOption.IGNORE_CASE,
                ).containsMatchIn(lines.substring(maxOf(0, q.range.first - 20), q.range.first)) ||
                (stop < lines.length && lines[stop] in "?\u061f")
            ) {
                // "كم ريال شريت أنا بالضبط" — a question about what was bought, not a
                // new purchase.
                return@forEach
            }
            if (sol?.items?.any { problemReadingHas(start, stop, it.start) } == true) {
                return@forEach
            }
            if (bases.any { problemReadingHas(start, stop, it.start) }) return@forEach
            if (paid != null && problemReadingHas(start, stop, paid.start)) return@forEach
            return null
        }
        // One line per solved item, showing its arithmetic.
        val items = sol?.items?.map {
            Found(
                value = it.subtotal, written = text.substring(it.start, it.end),
                start = it.start, end = it.end,
                currency = sol.currency, skip = null, on = true,
                line = lineAround(text, it.start, it.end),
                breakdown = if (it.group) {
                    "${Problems.exact(it.qty)} → ${Problems.exact(it.subtotal)}"
                } else {
                    "${Problems.exact(it.qty)} × ${Problems.exact(it.unit)} = ${Problems.exact(it.subtotal)}"
                },
            )
        }.orEmpty()
        val curr = sol?.currency ?: plain.currency
        if (paid != null) {
            // Per-unit wording with nothing solved cannot be priced, so no reading is given.
            if (sol == null && Problems.perUnit(t)) return null
            // Gains come in; everything else goes out.
            val returned = bases.filter { problemReadingIsGain(t, plain, it) }.map { it.copy(flow = Flow.IN) }
            val costs = bases.filterNot { problemReadingIsGain(t, plain, it) }
            val outgoing = (items + costs).map { it.copy(flow = Flow.OUT) }
            if (outgoing.isEmpty()) return null // money paid with no known expenses
            val expenses = outgoing.fold(BigDecimal.ZERO) { a, f -> a + f.value }
            val incoming = returned.fold(BigDecimal.ZERO) { a, f -> a + f.value }
            // For example, paying 100 for items of 30 and 20 with a 5 refund gives known = 50 - 5
            // = 45.
            val known = expenses - incoming
            // A change figure must equal what was paid less the known cost.
            val strayChange = plain.items.filter { isRest(t, it) }
            // Continuing that example, any change figure must equal 100 - 45 = 55, or the reading
            // is dropped.
            if (strayChange.any { it.value.compareTo(paid.value - known) != 0 }) return null
            // The amount paid must be positive; it enters as income.
            if (paid.value <= BigDecimal.ZERO) return null
            val payRaw = text.substring(paid.start, paid.end)
            return Reading(
                (
                    listOf(
                        Found(
                            paid.value, payRaw, paid.start, paid.end, curr, null, true,
                            lineAround(text, paid.start, paid.end), Flow.IN,
                        ),
                    ) + returned + outgoing
                    ).sortedBy { it.start },
                curr,
                null,
                null,
            )
        }
        // Without a payment the figures carry no flow and the total is their plain sum.
        val all = (items + bases.map { it.copy(flow = Flow.NONE) }).sortedBy { it.start }
        return Reading(all, curr, null, null, all.fold(BigDecimal.ZERO) { a, f -> a + f.value })
    }

    private fun inside(list: List<IntRange>, i: Int) = list.any { i in it }

    /**
     * The two ranges overlap; end offsets are exclusive.
     */
    private fun isPaid(paid: Problems.Paid?, f: Found) =
        paid != null && f.start < paid.end && f.end > paid.start

    /** True when a currency name stands right after the figure, or right before it on the
     *  same line. */
    private fun ownCurrency(t: String, f: Found): Boolean {
        if (f.bare) return true // a bare figure needs no currency of its own
        // Only the 14 characters after the figure are searched.
        if (currencyAfter.containsMatchIn(t.substring(f.end, minOf(t.length, f.end + 14)))) {
            return true
        }
        // Only the same line counts before the figure.
        val line = maxOf(0, f.start - 14).let { t.substring(it, f.start).substringAfterLast('\n') }
        return currencyBefore.containsMatchIn(line)
    }



    // True when the found number overlaps any of the payment spans.
    private fun problemReadingIsPayment(payments: List<Problems.Paid>, found: Found): Boolean =
        payments.any { paid -> found.start < paid.end && found.end > paid.start }

    // A count that matches the number of found items and is followed by a word is a list marker, not an amount.
    private fun problemReadingListed(solution: Problems.Solution?, list: List<Found>, s: String, found: Found): Boolean {
        if (solution == null &&
            (found.skip == null || found.skip == Skip.NOT_MONEY || found.skip == Skip.UNIT)
        ) {
            // compareTo ignores scale, so 3.0 matches three found items.
            if (list.size > 1 && found.value.compareTo(BigDecimal(list.size)) == 0) {
                val next = s.substring(found.end, minOf(s.length, found.end + 3))
                if (Regex("^\\s*\\p{L}").containsMatchIn(next)) {
                    return true
                }
            }
        }
        return false
    }

    private fun problemReadingPlaced(
        skips: Set<Skip>,
        starts: Set<Int>,
        s: String,
        list: List<Found>,
        ranges: List<IntRange>,
        paid: Problems.Paid?,
        payments: List<Problems.Paid>,
        solution: Problems.Solution?,
        found: Found,
    ): Boolean {
        if (inside(ranges, found.start) ||
            isPaid(paid, found) ||
            problemReadingIsPayment(payments, found) ||
            found.skip in skips ||
            problemReadingListed(solution, list, s, found) ||
            found.start in starts ||
            isRest(s, found)
        ) {
            return true
        }
        // Also excluded when the number starts inside another found item.
        return list.any { other -> found.start >= other.start && found.start < other.end }
    }

    // Checks for a gain word between the closest earlier item and the found number.
    private fun problemReadingIsGain(s: String, reading: Reading, found: Found): Boolean {
        val lastEnd = reading.items
            .filter { it.end <= found.start }
            .maxOfOrNull { it.end }
        // With no earlier item the gain word is searched from the start.
        return Problems.gotBefore(s, found.start, lastEnd ?: 0)
    }

    fun total(v: List<BigDecimal>): BigDecimal =
        v.fold(BigDecimal.ZERO) { acc, x -> acc.add(x) }

    fun average(v: List<BigDecimal>): BigDecimal? =
        if (v.isEmpty()) null else total(v).divide(BigDecimal(v.size), 10, RoundingMode.HALF_UP)

    fun highest(v: List<BigDecimal>): BigDecimal? = v.maxOrNull()

    fun lowest(v: List<BigDecimal>): BigDecimal? = v.minOrNull()

    fun difference(v: List<BigDecimal>): BigDecimal? =
        if (v.isEmpty()) null else v.drop(1).fold(v.first()) { acc, x -> acc.subtract(x) }

    fun split(v: List<BigDecimal>, people: Int): BigDecimal =
        total(v).divide(BigDecimal(maxOf(1, people)), 10, RoundingMode.HALF_UP)

    fun addVat(v: List<BigDecimal>, rate: BigDecimal): BigDecimal =
        total(v).multiply(BigDecimal.ONE.add(rate.movePointLeft(2)))

    fun withoutVat(v: List<BigDecimal>, rate: BigDecimal): BigDecimal =
        total(v).divide(BigDecimal.ONE.add(rate.movePointLeft(2)), 10, RoundingMode.HALF_UP)

    fun discounted(v: List<BigDecimal>, rate: BigDecimal): BigDecimal =
        total(v).multiply(BigDecimal.ONE.subtract(rate.movePointLeft(2)))

    fun format(x: BigDecimal): String {
        val rounded = x.setScale(2, RoundingMode.HALF_UP)
        // 12.004 prints as "12" and 1234.5 as "1,234.50"; Locale.US fixes the comma and dot
        // whatever the device locale.
        val whole = rounded.stripTrailingZeros().scale() <= 0
        return DecimalFormat(if (whole) "#,##0" else "#,##0.00", DecimalFormatSymbols(Locale.US)).format(rounded)
    }

    fun calcFormat(x: BigDecimal): String {
        // Up to 8 decimals are kept, so 1/3 prints as "0.33333333".
        val rounded = x.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros()
        return DecimalFormat("#,##0.########", DecimalFormatSymbols(Locale.US)).format(rounded)
    }

    /**
     * Dropping the commas relies on the Locale.US grouping in format.
     */
    fun plain(x: BigDecimal): String = format(x).replace(",", "")

    private fun problemReadingHas(start: Int, end: Int, x: Int): Boolean = start <= x && x < end

    private class Calc(val s: String) {
        var i = 0

        fun run(): BigDecimal {
            val v = expr()
            // Any unread trailing input, such as a stray ")", makes the whole expression fail.
            require(i == s.length)
            return v
        }

        private fun expr(): BigDecimal {
            var value = term().first
            while (i < s.length && (s[i] == '+' || s[i] == '-')) {
                val op = s[i++]
                val next = term()
                // A bare percent term is taken as a share of the running value, so 200+10% gives
                // 220 and 200-10% gives 180.
                val right = if (next.second) value.multiply(next.first) else next.first
                value = if (op == '+') value.add(right) else value.subtract(right)
            }
            return value
        }

        private fun term(): Pair<BigDecimal, Boolean> {
            val value = factor()
            var percent = value.second
            var output = value.first

            while (i < s.length && (s[i] == '*' || s[i] == '/')) {
                val op = s[i++]
                val value2 = factor()
                output = if (op == '*') {
                    output.multiply(value2.first)
                } else {
                    output.divide(value2.first, 10, RoundingMode.HALF_UP)
                }

                // The percent flag only survives a lone factor, so 50%*2 is plain 1, not a share.
                percent = false
            }
            return output to percent
        }

        private fun factor(): Pair<BigDecimal, Boolean> {
            if (i < s.length && s[i] == '-') {
                i++
                val value = factor()
                return value.first.negate() to value.second
            }

            if (i < s.length && s[i] == '+') {
                i++
                return factor()
            }

            if (i < s.length && s[i] == '\u221a') {
                i++
                val value = factor()
                require(value.first.signum() >= 0)
                return root(value.first) to false
            }

            val given: BigDecimal

            if (i < s.length && s[i] == '(') {
                i++
                given = expr()
                require(i < s.length && s[i] == ')')
                i++
            } else {
                val start = i
                // Input like "1.2.3" passes this scan and then fails in the BigDecimal
                // constructor.
                while (i < s.length && (s[i].isDigit() || s[i] == '.')) i++
                require(i > start)
                given = BigDecimal(s.substring(start, i))
            }

            var raw = given

            if (i < s.length && s[i] == '^') {
                i++
                val deg = factor()

                // Only whole exponents are allowed.
                if (deg.first.signum() != 0 && deg.first.stripTrailingZeros().scale() > 0) {
                    require(false)
                }

                if (deg.first.abs() > BigDecimal(400)) {
                    require(false)
                }

                // The whole-number and ±400 checks above keep this conversion exact and pow
                // bounded.
                val degree = deg.first.toInt()

                raw = if (degree < 0) {
                    // 2^-2 gives 0.25, to 10 decimals; a zero base with a negative exponent throws
                    // ArithmeticException.
                    BigDecimal.ONE.divide(given.pow(-degree), 10, RoundingMode.HALF_UP)
                } else {
                    given.pow(degree)
                }
            }

            if (i < s.length && s[i] == '%') {
                // The percent sign scales by a hundred and flags the result, so 10% becomes 0.10
                // marked as a percent.
                i++
                return raw.movePointLeft(2) to true
            }

            return raw to false
        }

        // Newton iterations starting from the double square root.
        private fun root(x: BigDecimal): BigDecimal {
            // Zero returns early because the Newton step divides by r.
            if (x.signum() == 0) return BigDecimal.ZERO
            val mc = MathContext(50)
            // The double seed is refined by 8 steps at 50 digits, then rounded to 10 decimals.
            var r = BigDecimal(Math.sqrt(x.toDouble()), mc)
            repeat(8) {
                r = r.add(x.divide(r, mc)).divide(BigDecimal(2), mc)
            }
            return r.setScale(10, RoundingMode.HALF_UP).stripTrailingZeros()
        }
    }

}
