package com.ixrivio.teller

import java.math.BigDecimal

// Compiled regular expressions and word lists used to find money amounts, units,
// percentages, dates, times and discount or total cues in text.
object Numbers {

    /** Alternation inside a currency group; transliterated forms expand it. */
    private val currencyAlt: String =
        currencyNames.joinToString("|") { c ->
            when {
                // Latin entries flagged punct keep their letters as written, and other Latin
                // entries are lowercased. Both may end with a full stop. Non-Latin entries
                // contribute all their aliases instead of the word, with no optional dot. The
                // result is a bare alternation, so every pattern that uses it wraps it in a group.
                c.latin && c.punct -> "${Regex.escape(c.word)}\\.?"
                c.latin -> "${Regex.escape(c.word.lowercase())}\\.?"
                else -> c.aliases.joinToString(
                    "|") { Regex.escape(it) }
            }
        }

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
        val w = it.word
        when {
            // A subunit word containing a Western or Arabic-Indic digit is matched exactly, with
            // no optional trailing dot, so a full stop after it is left to the sentence.
            w.any { c -> c in "0123456789٠١٢٣٤٥٦٧٨٩" } -> Regex.escape(w)
            // Words flagged punct keep their letters as written and may end with a dot. All others
            // are lowercased first, which makes no difference to matching, since every regex built
            // on subAlt ignores case.
            it.punct -> "${Regex.escape(w)}\\.?"
            else -> "${Regex.escape(w.lowercase())}\\.?"
        }
    }
    /**
     * This is anchored at the start, for the text right after a figure: at most one blank, then a
     * subunit word captured in group 1. A following letter rejects the match, so only a whole word
     * counts.
     */
    private val subAfter = Regex("^[\\s ]?($subAlt)(?![\\p{L}])", RegexOption.IGNORE_CASE)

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
    private val forPrice = Regex(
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
}
