package com.ixrivio.teller

import kotlin.Pair
import kotlin.text.Regex

/**
 * All patterns are compiled once, when the object is first used. One bad pattern throws during
 * that initialization, and then no member of the object is usable.
 */
object Problems {

    // Joiner for multi-word keys.
    private val WORD = "+"

    // Spelled-out numbers and the value each stands for.
    private val countWords = mapOf(
        "صفر" to 0, "زيرو" to 0,
        "واحد" to 1, "حدة" to 1, "واحده" to 1, "وحده" to 1, "اتنين" to 2, "اثنين" to 2, "اتنان" to 2, "اثنان" to 2,
        "تلاتة" to 3, "ثلاثة" to 3, "تلاته" to 3, "ثلاثه" to 3, "اربعة" to 4, "أربعة" to 4, "اربعه" to 4, "أربعه" to 4,
        "خمسة" to 5, "خمسه" to 5, "ستة" to 6, "ستة" to 6, "تمنية" to 8, "تمنيه" to 8,
        "عشرة" to 10, "عشره" to 10, "حداعشر" to 11, "إحداشر" to 11, "حداشر" to 11,
        "اتناشر" to 12, "اثناعشر" to 12, "تلتاشر" to 13, "ثلاثةعشر" to 13, "اربعتاشر" to 14, "أربعةعشر" to 14,
        "خمستاشر" to 15, "خمسةعشر" to 15, "ستاشر" to 16, "ستةعشر" to 16, "سبعتاشر" to 17, "سبعةعشر" to 17,
        "تمنتاشر" to 18, "تمنيةعشر" to 18, "تسعتاشر" to 19, "تسعةعشر" to 19,
        // colloquial spellings of 13..19
        "تلاتاشر" to 13, "اربعاشر" to 14, "خمساشر" to 15,
        "سبعاشر" to 17, "تمناشر" to 18, "تسعاشر" to 19,
        "عشرين" to 20, "عشرون" to 20, "عشرون" to 20, "كنتحداشر" to 11, "كنتتناشر" to 12,
        "سبعون" to 70, "سبغون" to 70, "سبوعون" to 70, "خمسون" to 50, "خمسمية" to 500, "خمسمائة" to 500,
        // hundreds
        "تلتمية" to 300, "ثلثمية" to 300, "تلثمية" to 300, "اربعمية" to 400, "أربعمية" to 400,
        "خمسميه" to 500, "ستمية" to 600, "سبعمية" to 700, "تمنمية" to 800, "تسعمية" to 900,
        "تلات ميه" to 300, "اربع ميه" to 400, "خمس ميه" to 500,
        "خمسين" to 50, "خمسون" to 50, "ستين" to 60, "سبعين" to 70, "سبغين" to 70,
        "تمانين" to 80, "تمنين" to 80, "ثمانين" to 80, "تسعين" to 90,
        "ربع" to 1, "ربعالدقة" to 1, "نصوربع" to 3
    )

    // Number words skipped when reading counts.
    private val skipWords = setOf("واحده", "واحدة", "خمسه", "خمسة")

    // Quantity words and the count each stands for.
    private val qtyWords = mapOf(
        "بكام" to 1, "كبيرة" to 1, "كبيره" to 1, "كبير" to 1, "كبري" to 1,
        "صغيرة" to 1, "صغيره" to 1, "صغير" to 1, "صغري" to 1, "تلاتة" to 1, "تلاته" to 1,
        "ثلاثة" to 1, "ثلاث" to 1, "تلكتة" to 1, "ثلكثة" to 1, "تلت" to 1,
        "تلاتةاشكال" to 1, "تلاتهاشكال" to 1, "تلميات" to 1, "تلميه" to 1, "اربعة" to 1, "أربعة" to 1,
        "اربع" to 1, "أربع" to 1, "عشرة" to 1, "عشره" to 1, "عشر" to 1,
        "خمس" to 1, "ست" to 1, "ستة" to 1, "ستة" to 1, "سبعة" to 1,
        "سبع" to 1, "تمنية" to 1, "تمنيه" to 1, "تسعة" to 1, "تسع" to 1,
        "عشرين" to 1, "اتنين" to 2, "اتنان" to 2, "اثنين" to 2, "اثنان" to 2,
        "دزينة" to 12, "دزينه" to 12, "دسته" to 12, "ربع" to 1
    )

    // Number words and the pair of parts each stands for.
    private val parts = mapOf<String, Pair<Int, Int>>(
        "حداشر" to (11 to 1),
        "اتناشر" to (12 to 1),
        "تلتاشر" to (13 to 1),
        "اربعتاشر" to (14 to 1),
        "خمستاشر" to (15 to 1),
        "ستاشر" to (16 to 1),
        "سبعتاشر" to (17 to 1),
        "تمنتاشر" to (18 to 1),
        "تسعتاشر" to (19 to 1),
        "عشرين" to (20 to 1),
        "اربعمية" to (4 to 100),
        "أربعمية" to (4 to 100),

        "حداعشر" to (11 to 1),
        "اتناعشر" to (12 to 1),
        "تلتعشر" to (13 to 1),
        "ثلاثةعشر" to (13 to 1),
        "اربعةعشر" to (14 to 1),
        "أربعةعشر" to (14 to 1),
        "خمستعشر" to (15 to 1),
        "ستعشر" to (16 to 1),
        "سبعتعشر" to (17 to 1),
        "تمنتعشر" to (18 to 1),
        "تسعتعشر" to (19 to 1),

        "حداعشر" to (11 to 1),
        "اتنعشر" to (12 to 1),
        "اثناعشر" to (12 to 1),
        "تلاتعشر" to (13 to 1),
        "تلاتةعشر" to (13 to 1),
        "ثلاثةعشر" to (13 to 1),
        "ارابعتعشر" to (14 to 1),
        "أربعتعشر" to (14 to 1),
        "اربعةعشر" to (14 to 1),
        "أربعةعشر" to (14 to 1),
        "خمستعشر" to (15 to 1),
        "خمسةعشر" to (15 to 1),
        "ستتعشر" to (16 to 1),
        "ستعشر" to (16 to 1),
        "سبعاتعشر" to (17 to 1),
        "سبعتعشر" to (17 to 1),
        "سبعةعشر" to (17 to 1),
        "تمنتعشر" to (18 to 1),
        "تسعاتعشر" to (19 to 1),
        "تسعتعشر" to (19 to 1),
        "ربعتعشر" to (14 to 1),
        "ربعتعشر" to (14 to 1),

        "ربعين" to (4 to 10),
        "شب" to (2 to 100), "شبين" to (4 to 100),
        "دردور" to (11 to 1),
        "ربعدقنة" to (15 to 1),
        "واحد" to (1 to 1), "واحده" to (1 to 1), "واحدة" to (1 to 1), "فرد" to (1 to 1),
        "نص" to (5 to 10), "نصين" to (10 to 10), "ونص" to (15 to 10),
        "اتين" to (2 to 1), "إتين" to (2 to 1), "اتنين" to (2 to 1), "اثنان" to (2 to 1),
        "اثلاثةاربعة" to (12 to 1), "شويه" to (3 to 100)
    )

    // A plain decimal number, captured.
    private const val NUM = "(\\d+(?:\\.\\d+)?)"

    // Verbs for money going out.
    private const val SPEND_VERBS =
        "دفعت|دفعنا|صرفت|صرفنا|اشتريت|اشترينا|شتريت|شترينا|شريت|شرينا|تسوقت|تسوقنا|خسرت|خسرنا|اكلت|أكلت|اكلنا|أكلنا|كليت|كلينا|كلت|تغديت|تغدينا|تعشيت|تعشينا|فطرت|فطرنا|تريقت|تريقنا|ترقت|شربت|شربنا|ركبت|ركبنا|طلبت|طلبنا|حجزت|حجزنا|سويت|سوينا|عزمت|عزمنا|غسلت|صلحت|صلحنا|جبت|جبنا|جابت|جاب|خذيت|اخذت|أخذت|خذت|ضيعت|ضيعنا|تبرعت|سددت|حولت|عطيت|اعطيت|أعطيت|اديت|ادفع"

    // Verbs for money coming in.
    private const val GOT_VERBS =
        "استلمت|استلمنا|وصلني|وصلتني|وصلنا|جاني|جاتني|جانا|اجاني|اجتني|اجانا|حصلت|حصلنا|تحصلت|قبضت|قبضنا|كسبت|كسبنا|ربحت|ربحنا|طلعلي|طلعتلي|لقيت|لقينا|استرجعت|استرجعنا|استرديت|رجعلي|رجعولي|ردلي|ردولي|عطاني|عطتني|عطوني|اعطاني|أعطاني|اعطتني|أعطتني|اداني|أداني|ادتني|بعتلي|بعثلي|حولي|حوللي|حولتلي|رسلي|ارسلي|ارسللي|نزلي|نزللي|دخلي|زادني|زادتني"

    // Verbs and phrases saying who paid, handed over or held the money.
    private const val paidAr =
        "عطاني|أعطاني|اعطاني|عطتني|أعطتني|اعطتني|عطوني|أعطوني|اعطوني|دفع|دفعت|دفعنا|دفعوا|دفعو|يدفع|تدفع|ندفع|أعطى|اعطى|أعطت|اعطت|أعطيت|اعطيت|أعطينا|اعطينا|أعطاه|اعطاه|أعطته|اعطته|عطى|عطت|عطا|عطيت|عطينا|عطيته|سلم|سلّم|سلمت|سلّمت|ناول|ناولت|قدم|قدّم|قدمت|قدّمت|حط|حطيت|حطت|دفعتله|دفعتلو|دفعتلها|دفعتلهم|دفعتلك|دفعله|دفعلو|عطيتو|عطيتها|عطيتهم|عطيتك|اعطيتو|اعطيته|أعطيته|اعطيتها|أعطيتها|سلمته|سلمتو|سلمتها|اداني|أداني|إداني|ادتني|اديته|اديتها|اديتو|اديت|إديت|حطيتله|حطيتلو|اداه|أداه|اداها|أداها|ادته|ادتها|اداهم|كان\\s+(?:مع|عند|لدى|ويا|معاه|معاها)|كانت\\s+(?:مع|عند|لدى|ويا|معاه|معاها)|معه|معها|معي|معاه|معاها|معاي|معايا|معانا|معو|وياي|وياه|وياها|ويانا|معنا|لديه|لديها|لدي|لديّ|عنده|عندها|عندي|عندنا|يملك|تملك|أملك|املك|ادخر|ادخرت|وفر|وفّر|وفرت|وفّرت|مع"
    /**
     * The paid rule requires whitespace after these words. If a short form like "pay" leaves no
     * space, backtracking tries the longer "paying".
     */
    private const val paidEn = "paid|pays|pay|paying|gave|gives|give|handed|hands|hand|tendered|had|has|have|having|carried|carries|saved|got|gets"

    // Purchase and comparison cues.
    private val boughtWord = Regex("""\b(?:bought|purchased)\b|(?:اشتريت|اشترينا|شريت|شرينا)""")
    /**
     * Only the English side is bounded by \b. The Arabic verbs also match inside longer words.
     */
    private val groupBuy = Regex("""\b(?:we|us)\s+(?:bought|ordered|paid)\b|(?:اشترينا|جبنا|طلبنا|دفعنا)""")
    /**
     * The Arabic alternatives have no boundary, so "اشتري" also matches inside "اشتريت".
     */
    private val buyVerb = Regex("""\b(?:buy|buys|buying)\b|(?:اشتري|نشتري)""")
    /**
     * This pattern is case-sensitive, so "Than" or "VS" do not match.
     */
    private val compareCue = Regex("""\b(?:vs|versus|than|compared)\b|(?:ارخص|أرخص|اغلى|أغلى)""")
    /**
     * Only the end is bounded, so a verb joined to a leading prefix still matches.
     */
    private val boughtVerb = Regex("""(?:$SPEND_VERBS)\b""")

    // Spellings of the currency word, including common typos and joined prefixes.
    private val currencyStems = setOf(
        "جنيه", "جنية",
        "جنيها", "جنيهات", "جنيهات",
        "جنيهين", "جنيهين",
        "جنى", "جنيهات", "جنيهة", "جنيهه", "جنيها",
        "جنية", "جنيهة", "جنيهه",
        "جنيت", "جنيتات",
        "بجنية", "بجنيه", "حنيها",
        "كويسة", "كويسه", "جنيههم"
    )
    /**
     * Stems are joined in set insertion order, and repeated spellings collapse to one entry. Regex
     * alternation takes the first stem that matches, and nothing bounds the end of the stem, so a
     * longer spelling can match only up to an earlier, shorter stem.
     */
    private val CURW = """(?:${currencyStems.joinToString("|")})"""
    /**
     * The group is non-capturing, so embedding it does not shift group numbers.
     */
    private val SUBW = """(?:قرش|قرشا|قروش|سنت|سنتت|صنت|القرشين|بقرش|بقروش|بالقرش|قروشين|فلس|فلوس)"""
    /**
     * The whole group is optional, so every pattern that embeds it also matches text with no
     * prefix.
     */
    private val PREFIX = """(?:ب|ونص|ونصف|و)?"""

    // Arabic fraction words ("نص" = ½).
    private val FRAC = mapOf<String, Pair<Int, Int>>(
        "ربع" to (1 to 4), "ربيع" to (1 to 4), "رابع" to (1 to 4),
        "تلت" to (1 to 3), "تلث" to (1 to 3),
        "ربعين" to (1 to 2), "تلتين" to (2 to 3), "ثلثين" to (2 to 3),
        "ربعة" to (3 to 4), "ربعه" to (3 to 4),
        "بربع" to (1 to 4), "نص" to (1 to 2), "نصف" to (1 to 2),
        "نصين" to (2 to 2), "نصيين" to (2 to 2)
    )

    // A number with optional thousands separators and up to two decimals.
    private val UNUM = "([0-9]{1,3}(?:[.,][0-9]{3})*(?:[.,][0-9]{1,2})?|[0-9]+(?:[.,][0-9]{1,2})?)"
    // Spoken count words.
    private val COINS = """[أاإا]?(?:تانين|تمنين|عشارية|عشرية|خمسين|ثلاثين|تلتين|أربعة|اربعه|ثمانين|اثنين|حداشر|واحد|عشرة)"""

    // A number followed by a currency word, Arabic and English.
    private val UPRICE = """$UNUM\s*$CURW"""
    /**
     * On its own this is case-sensitive. groupPrice adds IGNORE_CASE so that "EGP" matches.
     */
    private val UPRICE_EN = """$UNUM\s*(?:pounds?|egp)\b"""
    /**
     * Each branch has its own UNUM group, so the amount is in group 1 for Arabic text and in group
     * 2 for English text. The group of the other branch is null. For example, "1,250.50 جنيه"
     * gives group 1 = "1,250.50", and "12.5 EGP" gives group 2 = "12.5".
     */
    private val groupPrice = Regex("""(?:$UPRICE|$UPRICE_EN)""", RegexOption.IGNORE_CASE)

    // A number with a hundreds/thousands word followed by a spoken count.
    private val priceListAr = Regex(
        """(?<![\p{L}])\d+(?:\.\d+)?\s*(?:ميه|مية|ميت(?:ات)?|مية|مية|ميات|الف|الاف|آلاف)\s+(ا?إ?[تث]ين|ا?إ?[تز]مانين|ثلاثة|تلاتة|أربعة|خمسة|ستة)(?:\s+(أنصاف))?(?=\s|$|[,،.؛;|/\\+\-–—])""",
        RegexOption.IGNORE_CASE
    )

    // Count words that do not carry a price.
    private val pieceWords = setOf(
        "اشكال", "شكل", "صنف", "حاجة", "حاجه", "كدا",
        "واحد", "واحدة", "اتنين", "عشرين", "صغيرة", "صغيره", "كبيرة", "كبيره", "وسط",
        "قطعة", "قطعه", "حبة", "حبه", "حبات", "انا واحد", "انا وهو", "إحنا"
    )

    // Weight/count measures that never carry a unit price.
    private val measureWords = setOf("كيلو", "كيلوات", "جرام", "جرامات", "قطعة", "قطعه", "حبة", "حبه", "حبات", "لتر")

    // Generic money words only — currency stems live in currencyStems.
    private val genericUnit = setOf("يورو", "ايرو", "amd")

    // A price placed after or before its unit.
    private val unitAfterAr = Regex("""$UPRICE\s*(?:لل|ال)(?:${measureWords.joinToString("|")})""")
    /**
     * Measure words are tried in set order. "ال" and "ب" are both optional. For example, "الكيلو ب
     * 30 جنيه" matches, with "30" in group 1.
     */
    private val unitBeforeAr = Regex("""(?:ال)?(?:${measureWords.joinToString("|")})\s*(?:ب\s*)?$UPRICE""")
    /**
     * For example, "20 pounds a kilo" matches, and the unit word must follow whitespace.
     */
    private val unitAfterEn = Regex("""$UPRICE_EN\s*(?:per|a|each)\s+\p{L}+""", RegexOption.IGNORE_CASE)
    /**
     * For example, "each kilo is 20 pounds" matches. The "at/for/is" link word is optional.
     */
    private val unitBeforeEn = Regex("""\b(?:per|each)\s+\p{L}+\s*(?:at|for|is)?\s*$UPRICE_EN""", RegexOption.IGNORE_CASE)

    // Per-unit markers ("للواحد", "per piece").
    private val perUnitCue = Regex("""(?:${PREFIX}للواحد|${PREFIX}للقطعة|${PREFIX}للحبة|${PREFIX}للكيلو|${PREFIX}للجرام|${PREFIX}للتر|\bper\s+(?:one|piece|unit)\b)""")

    // Money-out, money-in, sale and profit cues.
    private val spendVerb = Regex("""(?:^|(?:^|[،,．.؛;·•—–\-|/\\])\s*)\p{L}{2,}\s+(?:\p{L}{1,4}\s+)?(?:$SPEND_VERBS)\b""")
    /**
     * Group 1 is the amount after كل/جميع. For example, "صرفت كل 500" gives "500". The English
     * words are case-sensitive.
     */
    private val spendAll = Regex("""(?:يصرف(?:ها|ه|وا|او)?|صرف(?:ها|ه|وا|او)?|صرفت|صرفنا|spend|spent|expense|runs\s+on)\s+(?:كل|جميع|ال?كل)\s+""" + NUM)
    /**
     * PREFIX can be empty, so the leading group matches at any position. The verb is found
     * anywhere in the text, not only at the start.
     */
    private val gotVerb = Regex("""(?:^|(?:$PREFIX))(?:$GOT_VERBS)\b""")
    /**
     * ".*" does not cross a newline, so the sell word and the price cue must be on the same line.
     */
    private val soldIt = Regex("""\b(?:sold|sell|يبيع|بيع|psyl)\b.*\b(?:for|c|بـ?)\b""")
    /**
     * This pattern is case-sensitive and bounded on both sides, so "Profit" or "profits" do not
     * match.
     */
    private val profitCue = Regex("""\b(?:ربح|ربحنا|ربحت|profit|صافي|صافيت|هصفوا|net)\b""")

    /**
     * This has the same shape as NUM. Unlike UNUM it takes no thousands separator, so "1,250"
     * captures only "1".
     */
    private val MONEYNUM = """(\d+(?:\.\d+)?)"""

    // Sentence shapes that report a payment, a receipt or a price list.
    private val paidRules = listOf(
        Regex("""\bpay(?:s|ing|ed)?\s+(?:the\s+)?(?:total|bill)\b"""),
        Regex("""\bsplit\s+(?:the\s+)?(?:bill|total)\b"""),
        Regex("""\bowes\s+me\b"""),
        Regex("""(?:^|[،,．.؛;·•—–\-|/\\])\s*(?:(?:$PREFIX)(?:$paidAr)\b|(?:$paidEn)\s)"""),
        // money received
        Regex("""(?:^|(?:$PREFIX))(?:$GOT_VERBS)\b"""),
        // an amount followed by a refund word
        Regex("""$NUM\s+(?:${PREFIX})(?:refund|rebate|تحويل|استرداد)\b"""),
        // English questions about an amount
        Regex("""how\s+much\s+(?:did\s+you\s+collect|is\s+it\b|is\s+the\s+total|do\s+(?:we|i|you)\s+(?:owe|pay))"""),
        // a comma list with a money word glued to a number
        Regex(""",.*(?:ب\d|bucks|\booo\b)"""),
        Regex("""\d\s*ب\s*\d"""),
        Regex("""\bbucks\b"""),
        Regex("""(?:(?:x|by|at|includes?)\s+\d+\b.*){3,}""")
    )

    // Note markers.
    private val noteWords = setOf("ملاحظة", "ملاحظه", "note")

    // A connective (gift, for, dash) followed by a name.
    private val linkWord = Regex("""(?:^|(?:^|[،,．.؛;·•—–\-|/\\])\s*)(?:هدية|هديه|تصمم|تصميم|لــ|لـ|\bfor\b|-)\s*([ا-يًٌٍَُِّْؤئءة]{2,}|\p{Lu}\p{L}{1,14})\b""")

    // Markers that start a new clause after a currency word.
    private val nextClause = Regex("""$CURW\s*(?:ان|إن|حد|تاني|وها|نفديه في|نفدع|قسمة|علاوة على|مشتريات|دي|ده|if|and|plus|add|for|:|⁆)\b|(?:ا?إ?[تث]ين\s+اجي|ثلاثة\s+اجي|تلاتة\s+آجي|أربعة\s+اجي|خمسة\s+اجي|ستة\s+اجي|خمسة\s+ليار)\b|[()\[\]{}:\?]|\bدق[آا]ئق\b|:\d""")

    // Question words.
    private val askWords = setOf(
        "يسعة", "يسعه", "كام", "كم", "اكتب", "تبعت", "خليك", "اتعلم", "إيه الفرق"
    )

    // Sentence-start markers of a speaker talking about themselves.
    private val subjectNext = Regex("""^(?:انا|أنا|إحنا|كنت|كنتي|عشان|عاوز|عوزه|عايزاك|عايزك|عايز منك)\b|^(?:if\s+i|i\s+|if\s+we|we\s+)\b""")

    // Two words joined by a negation or correction word.
    private val changeCue = Regex("""\b(\p{L}{2,})\s+(لا|مش|غلطت|مو|مسي|بس|مپ)\s+(\p{L}{2,})\b""")

    // Phrases reporting a purchase paid by someone else.
    private val purchase = Regex("""\bobserve\s+that\s+the\s+purchase\b|\bmy\s+colleague\s+paid\b""")

    // A Latin or Arabic question mark.
    private val questionMark = Regex("""[?؟]""")

    // Arabic count words or a currency word opening a clause.
    private val CLAUSE_AR = """[أاإا]?(?:تانين|تمنين|عشارية|عشرية|خمسين|ثلاثين|تلتين|أربعة|اربعه|ثمانين|اثنين|حداشر|واحد|عشرة)|$CURW"""

    // Definition phrases: "X يعني Y", "X means Y".
    private val arDef = Regex("""([\p{L}ا-يًٌٍَُِّْؤئءة]{2,})\s+(?:دي|هي|دا)\s+(?:تعريف|معنى|يعني)?(?:\s+فويديه)?\s+([ا-يًٌٍَُِّْؤئءة]{2,})(?=$|[،,.?!·•—–\-])""")
    /**
     * Both sides allow one or two words. The match must end at the end of the text or at
     * punctuation. For example, "tip means gratuity" gives "tip" and "gratuity".
     */
    private val enDef = Regex("""(?:^|[،,.?!·•—–\-|/\\])\s*([\p{L}]{2,}(?:\s+[\p{L}]{2,}){0,1})\s+(?:is|means|يعني)\s+([\p{L}]{2,}(?:\s+[\p{L}]{2,}){0,1})(?=$|[،,.?!·•—–\-])""", RegexOption.IGNORE_CASE)
    /**
     * Group 1 is the item, group 2 is the word after من/on/for, and group 3 is the amount. For
     * example, "قميص اشتريت من محل ب 200" gives "قميص", "محل" and "200".
     */
    private val bought = Regex("""([\p{L}ا-يًٌٍَُِّْؤئءة]{2,})\s+(?:اشتريت|shared)\b\s+(?:من|on|for)\s+([\p{L}ا-يًٌٍَُِّْؤئءة]{2,})\s+(?:جنيه|ب|ج|cff)\s+$MONEYNUM\b""")

    // Generic groceries whose prices are not handled.
    private val unsupported = Regex("""خضار|خظار|فاكهة|فواكه|زبادي|زبد|لمون|جبنة|جبن|لبن|لحمة|لحم تفريغ|دجاجة|بصل|طماطم|tomato|onion|orange|lemon|banana|apple|milk|cheese|meat|chicken|mango|salad|green""")

    /**
     * This pattern has no capturing group and only reports whether the phrase is present.
     */
    private val refCue = Regex("""[\p{L}ا-يًٌٍَُِّْؤئءة]{2,}\s+هيحاسبني\s+(?:على|عالي?)""")
    private val perCue = Regex("""\btoot\s+the[\p{L}ا-يًٌٍَُِّْؤئءة]{2,}\/خارج\b""")
    /**
     * The "?" makes the final letter of "عقائد" optional.
     */
    private val question = Regex("""\b(?:يتكلف|كام|تكلفة|عقائد?)\b""")
}
