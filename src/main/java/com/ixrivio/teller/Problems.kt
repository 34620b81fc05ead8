package com.ixrivio.teller

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.Pair
import kotlin.ranges.IntRange
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Word problems. Every priced phrase becomes a definition: "a chair costs 300"
 * defines chair = 300, and a phrase that names another item prices it through
 * that item's definition. If a price can't be resolved, the problem is refused
 * rather than answered with an invented number.
 *
 * All patterns are compiled once, when the object is first used. One bad pattern throws during
 * that initialization, and then no member of the object is usable.
 */
object Problems {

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


    // A plain decimal number, captured.
    private const val NUM = "(\\d+(?:\\.\\d+)?)"

    // Verbs for money going out.
    internal const val SPEND_VERBS =
        "دفعت|دفعنا|صرفت|صرفنا|اشتريت|اشترينا|شتريت|شترينا|شريت|شرينا|تسوقت|تسوقنا|خسرت|خسرنا|اكلت|أكلت|اكلنا|أكلنا|كليت|كلينا|كلت|تغديت|تغدينا|تعشيت|تعشينا|فطرت|فطرنا|تريقت|تريقنا|ترقت|شربت|شربنا|ركبت|ركبنا|طلبت|طلبنا|حجزت|حجزنا|سويت|سوينا|عزمت|عزمنا|غسلت|صلحت|صلحنا|جبت|جبنا|جابت|جاب|خذيت|اخذت|أخذت|خذت|ضيعت|ضيعنا|تبرعت|سددت|حولت|عطيت|اعطيت|أعطيت|اديت|ادفع"

    // Verbs for money coming in.
    internal const val GOT_VERBS =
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
    /**
     * The Arabic alternatives have no boundary, so "اشتري" also matches inside "اشتريت".
     */
    internal val buyVerb = Regex("""\b(?:buy|buys|buying)\b|(?:اشتري|نشتري)""")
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
    // Units that describe the bundle rather than the product. "a monthly
    // budget is 12 thousand", not twelve thousand budgets.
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
    internal val soldIt = Regex("""\b(?:sold|sell|يبيع|بيع|psyl)\b.*\b(?:for|c|بـ?)\b""")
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
    internal val askWords = setOf(
        "يسعة", "يسعه", "كام", "كم", "اكتب", "تبعت", "خليك", "اتعلم", "إيه الفرق"
    )

    // Sentence-start markers of a speaker talking about themselves.
    private val subjectNext = Regex("""^(?:انا|أنا|إحنا|كنت|كنتي|عشان|عاوز|عوزه|عايزاك|عايزك|عايز منك)\b|^(?:if\s+i|i\s+|if\s+we|we\s+)\b""")

    // Two words joined by a negation or correction word.
    internal val changeCue = Regex("""\b(\p{L}{2,})\s+(لا|مش|غلطت|مو|مسي|بس|مپ)\s+(\p{L}{2,})\b""")

    // Phrases reporting a purchase paid by someone else.
    internal val purchase = Regex("""\bobserve\s+that\s+the\s+purchase\b|\bmy\s+colleague\s+paid\b""")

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
    internal val question = Regex("""\b(?:يتكلف|كام|تكلفة|عقائد?)\b""")

    /** The tables the rules read. */
    private object Tables {
        /** One word, captured. */
        val words = "(\\p{L}+)"

        /** A count and the word after it: group 1 is the amount, group 2 the word. */
        val bought = """(\d+(?:\.\d+)?)\s+(\p{L}+)"""

        /**
         * A purchase made together and its count, in group 1. Only the English side is bounded by
         * \b. The Arabic verbs also match inside longer words.
         */
        val groupBuy = """(?:\b(?:we|us)\s+(?:bought|ordered|paid)|(?:اشترينا|جبنا|طلبنا|دفعنا))\s+(\d+(?:\.\d+)?)"""

        // Number words and the pair of parts each stands for.
        val partWords = mapOf<String, Pair<Int, Int>>(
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
        ) + mapOf(
            "half" to (1 to 2), "a third" to (1 to 3), "third" to (1 to 3), "a quarter" to (1 to 4),
            "quarter" to (1 to 4), "double" to (2 to 1), "twice" to (2 to 1), "triple" to (3 to 1),
            "نصف" to (1 to 2), "ربع" to (1 to 4), "ثلث" to (1 to 3), "ضعفي" to (2 to 1), "ضعف" to (2 to 1),
        )
    }

    private val WORD: String = Tables.words
    private val parts = Tables.partWords
    internal val boughtWord = Regex("(" + qtyWords.keys.joinToString("|") + ")\\s+of\\s+(\\p{L}+)", RegexOption.IGNORE_CASE)
    private val bought = Regex(Tables.bought, RegexOption.IGNORE_CASE)
    internal val groupBuy = Regex(Tables.groupBuy, RegexOption.IGNORE_CASE)


    private fun boughtAll(t: String): List<At> {
        val out = bought.findAll(t).map { At(it.range.first, it.range.last + 1, it.groupValues[2], BigDecimal(it.groupValues[1])) }.toMutableList()
        // qtyWords keys must be lowercase, because the match is looked up lowercased and a missing
        // key throws on !!.
        for (m in boughtWord.findAll(t)) out += At(m.range.first, m.range.last + 1, m.groupValues[2], BigDecimal(qtyWords[m.groupValues[1].lowercase()]!!))
        // a piece word, a measure or a bare "of" takes the noun that follows it
        for (i in out.indices) {
            val a = out[i]
            if (a.word.lowercase() !in pieceWords && !isMeasure(a.word) && !Regex("^(?:من|of)$", RegexOption.IGNORE_CASE).matches(a.word)) continue
            // Looks at most 40 characters past the match.
            val m = Regex("^\\s+(?:من\\s+|of\\s+)?(\\p{L}+)", RegexOption.IGNORE_CASE).find(t.substring(a.end, minOf(t.length, a.end + 40)))
            // altEnd covers the skipped whitespace and "of" too.
            if (m != null && !isMoneyWord(m.groupValues[1])) out[i] = a.copy(alt = m.groupValues[1], altEnd = a.end + m.value.length)
        }
        // Word-quantity matches were appended after digit ones, so order by position.
        return out.sortedBy { it.index }
    }

    /**
     * A newline joins into a space unless it follows ., ?, ! or : or starts a blank line. "3
     * apples\nfor 2" becomes "3 apples for 2".
     */
    private fun joinLines(t: String): String = t.replace(Regex("([^.؟?!:\\n])\\n(?=[^\\n])"), "$1 ")
    internal fun joinedLines(t: String): String = joinLines(t)
    /**
     * The listed letters are removed, then runs of one letter collapse: "balloon" becomes "balon".
     */
    private fun skel(x: String): String = x.filterNot { it in "اأإآىويةهئؤء" }.replace(Regex("(\\p{L})\\1+"), "$1")
    private fun wordKeys(w0: String): List<String> {
        var w = w0.lowercase().trim()
        val keys = mutableSetOf(skeleton(w), skel(stem(w)))
        // The loop body runs at most once: it acts as "if any character is in the Arabic block",
        // then breaks.
        for (c in w) if (c in '\u0600'..'\u06FF') {
            if (w.startsWith("و") && w.length > 3) w = w.drop(1)
            for (p in listOf("بال", "وال", "لل", "ال")) if (w.startsWith(p) && w.length > p.length + 2) {
                w = w.removePrefix(p); break
            }
            keys += skel(w)
            for (s in listOf("تين", "تان", "ين", "ان", "ات", "ة", "ه")) if (w.endsWith(s) && w.length - s.length >= 2) keys += skel(w.dropLast(s.length))
            break
        }
        // One-letter keys would match too loosely.
        return keys.filter { it.length >= 2 }
    }

    /**
     * English plurals, for example "berries" to "berry", "boxes" to "box", "apples" to "apple".
     * "glass" stays unchanged. Arabic words return early, and their length guards keep at least
     * three letters.
     */
    fun stem(w0: String): String {var w=w0.lowercase().trim();for(c in w)if(c in '\u0600'..'\u06FF'){w=w.removePrefix("و");val hasArticle=w.startsWith("ال")||w.startsWith("بال")||w.startsWith("لل");for(p in listOf("بال","وال","لل","ال"))if(w.startsWith(p)&&w.length>p.length+2){w=w.removePrefix(p);break}
        for(s in listOf("تين","تان","ات","ين","ان","ة","ه"))if(w.endsWith(s)&&w.length>s.length+2){w=w.dropLast(s.length);break};return w};if(w.endsWith("ies")&&w.length>4)w=w.dropLast(3)+"y";else if(w.endsWith("oes")||w.endsWith("xes")||w.endsWith("ches")||w.endsWith("shes")||w.endsWith("sses"))w=w.dropLast(2);else if(w.endsWith("s")&&!w.endsWith("ss")&&w.length>3)w=w.dropLast(1);return w}

    fun skeleton(w: String): String {val c=stem(w);return c.filterNot { it in "اأإآىويةهئؤء" }}

    private fun alike(a: String, b: String): Boolean {
        if(stem(a)==stem(b))return true
        val kb=wordKeys(b);return wordKeys(a).any { it in kb }
    }
    private fun dualCount(word: String): Int {val w=word;if(w.endsWith("تين")&&w.replace(Regex("^(?:بال|وال|لل|ال)"),"").length>4)return 2;return 1}
    private fun dualNouns(t: String): List<Dual> {val pairs=Regex("(?<![\\p{L}])(\\p{L}{3,}(?:ين|ان))(?![\\p{L}])").findAll(t).map{Dual(it.range.first,it.range.last+1,listOf(it.groupValues[1]))}.toList()+Regex("(?<![\\p{L}])[وف]?(\\p{L}{2,})تي\\s+(\\p{L}{2,})").findAll(t).map{Dual(it.range.first,it.range.last+1,listOf(it.groupValues[1],it.groupValues[2]),true)};return pairs.sortedBy{it.index}}
    /**
     * An "ين" ending counts as two only when its base matches one of words.
     */
    private fun dualOf(word: String, words: List<String>): Int {val w=word.replace(Regex("^(?:بال|وال|لل|ال)"),"");if(w.endsWith("تين")&&w.length>4)return 2;if(w.endsWith("ين")&&w.length>4)for(other in words)if(alike(w.dropLast(2),other))return 2;return 1}

    /**
     * Patterns are tried in order and the first hit wins. Fixed money comes before "N word", so a
     * sum is never read as a count of items. Returns null when nothing matches.
     */
    internal fun priceExpr(s: String, words: List<String> = emptyList(), ctx: String? = null): Price? {
        val t = s.trim()
        for (re in listOf(
            Regex("^(?:ب|بـ|بسعر|=|هو|يساوي|تساوي)?\\s*(" + COINS + "|" + UNUM + "(?:\\s*" + CURW + ")?\\s+(?:و|and)\\s*" + COINS + "|" + CURW + "\\s+و\\s*" + COINS + "|(?:نصف|نص|ربع|ثلث)\\s+" + CURW + "|" + CURW + "(?:\\s+و\\s*(?:نصف|نص|ربع))?(?!\\s*\\d)|\\d+(?:\\.\\d+)?\\s*" + CURW + "\\s+و\\s*(?:نصف|نص|ربع))(?![\\p{L}])", RegexOption.IGNORE_CASE),
        )) {
            val m = re.find(t)
            val v = m?.let { moneyValue(it.groupValues[1], ctx) }
            if (v != null) return Price.Fixed(v)
        }
        val m2 = Regex("^(?:ب|بـ|=|is|are|at|for|costs?|هو|يساوي|تساوي)?\\s*(?:سعر\\s+|the\\s+price\\s+of\\s+|as\\s+much\\s+as\\s+|price\\s+of\\s+)?(\\d+(?:\\.\\d+)?)\\s+(?:حبات\\s+|حبة\\s+|قطع\\s+|pieces?\\s+of\\s+)?" + WORD, RegexOption.IGNORE_CASE).find(t)
        // WORD must add exactly one capturing group, the word itself, since the code reads it as
        // group 2 here and group 1 in ref. Without a price cue, a money word after the number is
        // not taken as an item, so "3 dollars" is not a TimesOf.
        if (m2 != null && (Regex("^(?:ب|بـ)?\\s*سعر|price|as much", RegexOption.IGNORE_CASE).containsMatchIn(t) || !isMoneyWord(m2.groupValues[2]))) return Price.TimesOf(BigDecimal(m2.groupValues[1]), m2.groupValues[2])
        val m3 = Regex("^(?:ب|بـ|=|is|are|costs?|هو|يساوي|تساوي)?\\s*(half|a third|third|a quarter|quarter|double|twice|triple|نصف|نص|ثلث|ربع|ضعفي|ضعف)\\s+(?:سعر|ثمن|the\\s+price\\s+of|price\\s+of)\\s+(\\d+(?:\\.\\d+)?)\\s+" + WORD, RegexOption.IGNORE_CASE).find(t)
        if (m3 != null) {
            // Every alternative in the pattern, lowercased, must be a key of parts, or !! throws.
            val (p, q) = parts[m3.groupValues[1].lowercase()]!!
            return Price.PartOf(p, q, m3.groupValues[3], BigDecimal(m3.groupValues[2]))
        }
        // This runs after m3, so a number after "price of" is handled by m3 first.
        val m3p = Regex("^(?:ب|بـ|=|is|are|costs?|هو|يساوي|تساوي)?\\s*(half|a third|third|a quarter|quarter|double|twice|triple|نصف|نص|ثلث|ربع|ضعفي|ضعف)\\s+(?:سعر\\s+|the\\s+price\\s+of\\s+|price\\s+of\\s+)?(?:an?\\s+|the\\s+|one\\s+)?" + WORD, RegexOption.IGNORE_CASE).find(t)
        if (m3p != null) {
            val (pp, pq) = parts[m3p.groupValues[1].lowercase()]!!
            return Price.PartOf(pp, pq, m3p.groupValues[2])
        }
        val ref = Regex("^(?:ب|بـ|=|is|are|costs?|cost|هو|يساوي|تساوي|مثل|نفس)?\\s*(?:سعر|ثمن|the\\s+price\\s+of|price\\s+of|the\\s+same\\s+as|as\\s+much\\s+as)\\s+(?:an?\\s+|one\\s+|the\\s+)?" + WORD, RegexOption.IGNORE_CASE)
        val mr = ref.find(t)
        if (mr != null && !isMoneyWord(mr.groupValues[1])) return Price.TimesOf(BigDecimal(dualOf(mr.groupValues[1], words)), mr.groupValues[1])
        val plain = Regex("^(?:ب|بـ|=|is|are|at|for|costs?|هو|يساوي|تساوي)?\\s*(?:[\\p{Sc}]\\s?|" + PREFIX + "\\s?)?(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE)
        val mp = plain.find(t)
        if (mp != null) return Price.Fixed(BigDecimal(mp.groupValues[1]))
        return null
    }



    /** Is [w] a money word, directly or after a leading Arabic particle/article? */
    private fun moneyForm(w: String): Boolean {
        val s = w.lowercase()
        if (s in Lexicon.moneySet) return true
        /**
         * The remainder must keep at least three letters, so a short word that merely starts with
         * a particle is not read as a money word.
         */
        return listOf("بال", "وال", "فال", "لل", "ال", "و", "ف", "ب").any {
            s.startsWith(it) && s.length - it.length >= 3 && s.substring(it.length) in Lexicon.moneySet
        }
    }

    internal fun isMoneyWord(w0: String): Boolean {
        // Trailing Arabic diacritics are stripped first, and the lookups are retried without a
        // final alif.
        val w = w0.replace(Regex("[\u064B-\u0652]+$"), "")
        val bare = w.removeSuffix("ا")
        return stem(w) in currencyStems || Numbers.currencyCode(w) != null ||
            stem(bare) in currencyStems || Numbers.currencyCode(bare) != null ||
            moneyForm(w) || moneyForm(bare)
    }

    private fun alt(list: List<String>) = list.joinToString("|") {
        // The article's alif becomes optional, so the pattern still matches when the alif is
        // dropped after a prefix.
        it.replace("\u0627\u0644", "\u0627?\u0644")
    }


    private fun coinValue(n: String, word: String, ctx: String?): BigDecimal? {
        val div = Numbers.subPer(word.replace(Regex("[\u064B-\u0652]+$"), ""), ctx) ?: return null
        // Converts a subunit count to main units at 10 decimals. For example, 50 at 100 per unit
        // gives 0.5. Returns null when the word is not a subunit in this currency context.
        return BigDecimal(n).divide(BigDecimal(div.first), 10, RoundingMode.HALF_UP)
    }

    /** Value of a money string: a number with an optional prefix, a fraction word before the currency,
     *  a bare currency word (one), or bare subunit coins, plus a trailing fraction or subunit part.
     *  null if there's no amount. */
    private fun moneyValue(str: String, ctx: String? = null): BigDecimal? {
        val s = str.trim()
        // Bare coins are tried first. Otherwise the number branch would read "50" of "50 cents" as
        // 50 whole units.
        Regex("^(\\d+(?:\\.\\d+)?)\\s*($SUBW)$", RegexOption.IGNORE_CASE).find(s)?.let {
            return coinValue(it.groupValues[1], it.groupValues[2], ctx)   // bare coins
        }
        Regex("^(نصف|نص|ربع|ثلث)\\s+$CURW", RegexOption.IGNORE_CASE).find(s)?.let {
            // The `!!` requires FRAC to hold every word in this alternation.
            val (p, q) = FRAC[it.groupValues[1]]!!; return div(p, q)      // نص دولار
        }
        // A leading number, optionally after a prefix, is the base. A bare leading currency word
        // counts as one.
        var pre = Regex("^(?:$PREFIX\\s?)?(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE)
            .find(s)?.let { BigDecimal(it.groupValues[1]) }
            ?: if (Regex("^$CURW", RegexOption.IGNORE_CASE).containsMatchIn(s))
                BigDecimal.ONE else null
        pre?.let { base ->
            var v = base
            // A trailing "and half/quarter" is added to the base, e.g. ريال ونصف is 1 plus the
            // half fraction.
            Regex("و\\s*(نصف|نص|ربع)$", RegexOption.IGNORE_CASE).find(s)
                ?.let { val (p, q) = FRAC[it.groupValues[1]]!!; v = v.add(div(p, q)) }        // ريال ونصف
            Regex("(?:و|and)\\s*(\\d+(?:\\.\\d+)?)\\s*($SUBW)$", RegexOption.IGNORE_CASE).find(s)
                ?.let { m -> coinValue(m.groupValues[1], m.groupValues[2], ctx)?.let { v = v.add(it) } }
            return v
        }
        return null
    }

    internal fun isMeasure(w: String) = w.lowercase() in measureWords ||
        w.lowercase().replace(Regex("^(?:بال|وال|لل|ال)"), "") in measureWords



    /** Is the price preceded by the got-verb with no spend word right before it? */
    internal fun gotBefore(t: String, start: Int, prev: Int): Boolean {
        // A price cue in the last 8 characters before the amount rules out the got reading.
        if (Numbers.forPrice.containsMatchIn(t.substring(prev, start).takeLast(8))) return false
        // Compares where the last got-verb and the last spend word end. A missing spend word
        // counts as -1, so any got-verb wins.
        val got = gotVerb.findAll(t.substring(prev, start)).maxOfOrNull { it.range.last + 1 } ?: return false
        val spent = spendAll.findAll(t.substring(prev, start)).maxOfOrNull { it.range.last + 1 } ?: -1
        return got > spent
    }


    private fun div(a: Int, b: Int): BigDecimal =
        BigDecimal(a).divide(BigDecimal(b), 10, RoundingMode.HALF_UP)

    /** Problem types this parser doesn't handle. */
    private fun unsupportedIn(t: String): Boolean = unsupported.containsMatchIn(t) ||
        (profitCue.containsMatchIn(t) && (soldIt.containsMatchIn(t) || perCue.containsMatchIn(t) || arDef.containsMatchIn(t) || refCue.containsMatchIn(t)))

    /** Per-unit prices mentioned in the problem, sorted by position. Each:
        unit word (null = none), price-per-one value, span, and strength
        (price-list lines are strict). */
    private fun perUnitHits(t: String): List<Hit> {
        val ctx = Numbers.textCurrency(t)
        val raw = ArrayList<Triple<String?, String, IntRange>>()
        val weak = HashSet<Int>()
        for (m in unitAfterAr.findAll(t))
            // Groups are tried in order. A match only in group 5 is recorded as the unit "واحد".
            raw.add(Triple((m.groupValues[2].takeIf { it.isNotEmpty() }
                ?: m.groupValues[3].takeIf { it.isNotEmpty() }
                ?: m.groupValues[4].takeIf { it.isNotEmpty() }
                ?: m.groupValues[5].takeIf { it.isNotEmpty() }?.let { "واحد" }), m.groupValues[1], m.range))
        for (m in unitBeforeAr.findAll(t))
            raw.add(Triple(m.groupValues[1].takeIf { it.isNotEmpty() }
                ?: m.groupValues[2].takeIf { it.isNotEmpty() }, m.groupValues[3], m.range))
        for (m in unitAfterEn.findAll(t))
            raw.add(Triple(m.groupValues[2].takeIf { it.isNotEmpty() }
                ?: m.groupValues[3].takeIf { it.isNotEmpty() }, m.groupValues[1], m.range))
        for (m in unitBeforeEn.findAll(t))
            raw.add(Triple(null, m.groupValues[1], m.range))
        for (m in priceListAr.findAll(t)) {
            // Price-list lines labelled with a spend verb are not unit prices.
            if (spendVerb.matches(m.groupValues[1])) continue
            // Records the index before adding, so it equals the raw index used in mapIndexed
            // below.
            weak.add(raw.size)
            // The span starts at the amount, not at the label.
            raw.add(Triple(m.groupValues[1], m.groupValues[2], m.groups[2]!!.range.first..m.range.last))
        }
        return raw.mapIndexedNotNull { i, (unit, mStr, span) ->
            val v = moneyValue(mStr, ctx) ?: return@mapIndexedNotNull null
            Hit(unit, v, span.first, span.last + 1, i in weak)
        }.sortedBy { it.start }
    }



    /** Does the word right after [e] fit a paid amount: a money, note or link word, or,
        when [paying], a change cue or a following clause? */
    internal fun paidEndsWell(t: String, e: Int, paying: Boolean = false): Boolean {
        // Only the next 24 characters are checked. No following word counts as a good ending.
        val nxt = Regex("^\\s*([\\p{L}\$€£¥₹₺₽₩₱฿₪₦৳₿¢]+)").find(t.substring(e, minOf(t.length, e + 24)))
            ?: return true
        val w = nxt.groupValues[1].lowercase()
        return isMoneyWord(w) || w in noteWords || linkWord.matches(w) ||
            (paying && (changeCue.matches(nxt.groupValues[1])
                || nextClause.containsMatchIn(t.substring(e, minOf(t.length, e + 40)))))
    }


    private fun notThingName(s: String, word: String, end: Int): Boolean =
        word.firstOrNull()?.isUpperCase() == true &&
            subjectNext.containsMatchIn(s.substring(end, minOf(s.length, end + 30)))

    /** Is the word at [b] a question word, a change cue, or a capitalized name followed by a subject cue? */
    private fun notThing(t: String, b: At): Boolean = b.word.lowercase() in askWords ||
        changeCue.matches(b.word) || notThingName(t, b.word, b.end) ||
        (b.alt != null && notThingName(t, b.alt, b.altEnd))

    /** All "paid [for X]" amounts in order, with their text spans. */
    internal fun paidAll(t: String): List<Paid> = paidRules.flatMap { re ->
        re.findAll(t).mapNotNull { m ->
            val span = m.groups[1]!!.range
            if (!paidEndsWell(t, span.last + 1, paying = true)) return@mapNotNull null
            // A subunit word right after the number converts it to main units. If the conversion
            // fails, the amount is dropped.
            val sub = Numbers.subAfter.find(t.substring(span.last + 1))
            val v = if (sub != null) coinValue(m.groupValues[1], sub.groupValues[1],
                Numbers.textCurrency(t)) else BigDecimal(m.groupValues[1])
            if (v == null) null else Paid(v, span.first, span.last + 1)
        }
    }.sortedBy { it.start }

    /** Debug: the definition matches found in [t]. */
    fun debug(t: String): List<String> =
        (arDef.findAll(t) + enDef.findAll(t)).map { m -> m.groupValues[1] }.toList()



    fun solve(t0: String): Solution? {
        val e = joinLines(t0)
        /**
         * Unsupported text and comparisons are refused before any definition is built.
         */
        if (unsupportedIn(e)) return null
        if (compareCue.containsMatchIn(e)) return null
        val defs = ArrayList<Def>(); val taken = ArrayList<IntRange>()
        val quants = ArrayList<Hit>()
        // Whether the text asks a question; a bare question mark counts only
        // next to a change cue.
        val ask = question.containsMatchIn(e) ||
            (questionMark.containsMatchIn(e) && changeCue.containsMatchIn(e))
        val needful = boughtAll(e).filter { !notThing(e, it) }
        /**
         * Both readings of each item are collected, so prices can refer to either.
         */
        val numbered = ArrayList<String>(); needful.forEach { a -> numbered.addAll(listOfNotNull(a.word, a.alt)) }
        dualNouns(e).forEach { numbered.addAll(it.bases) }
        val sym = Numbers.textCurrency(e)
        // ---- "5 notepads at 40 each", "a ruler ... 5" ----
        for (m in arDef.findAll(e) + enDef.findAll(e)) {
            // "how many people at 20 each" is a question about a number we
            // are missing, not a price of 20.
            val lead = Regex("(?:كم|ما)\\s*\$").find(e.substring(maxOf(0, m.range.first - 6), m.range.first))
            // Only the six characters before the match are checked for the question word.
            if (lead != null) continue
            val countWord = m.groupValues[1].trim(); var unit = m.groupValues[2]; var tail = m.groupValues.getOrElse(3) { "" }
            // Money words and skip words name no item.
            if (isMoneyWord(unit)) continue
            if (skipWords.contains(unit.lowercase())) continue
            // "10 meters of pipe at 25 each" prices a measure of something:
            // find what is being measured.
            var factor = 1
            if (isMeasure(unit) && priceExpr(tail, numbered, sym) == null) {
                // The word after the measure is the item, the rest its price.
                val inner = Regex("^(?:ال)?(\\p{L}+)\\s+(.+)$", RegexOption.IGNORE_CASE).find(tail.trim())
                if (inner != null && !isMoneyWord(inner.groupValues[1]) &&
                    priceExpr(inner.groupValues[2], numbered, sym) != null) {
                    // "15 pairs of work shoes at 30": shoes come in pairs and
                    // the price is for the pair.
                    val pairs = Regex("^(?:زوج|ازواج|أزواج|pair|pairs)$", RegexOption.IGNORE_CASE)
                    // A leading prefix is stripped before the pair test, so prefixed forms also
                    // count as pairs.
                    factor = if (pairs.matches(unit.replace(Regex("^(?:بال|وال|لل|ال)"), ""))) 2 else 1
                    unit = inner.groupValues[1]; tail = inner.groupValues[2]
                }
            }
            if (genericUnit.contains(unit.lowercase())) {
                // A time unit names no item: keep its price as a per-unit hit
                // without a word.
                val pr = priceExpr(tail, numbered, sym)
                // The hit end is exclusive, one past the match.
                if (pr is Price.Fixed) quants.add(Hit(null, pr.v, m.range.first, m.range.last + 1))
                continue
            }
            val n = if (countWord.isNotEmpty()) {
                // An unknown count word falls back to 1.
                if (countWord.all { it.isDigit() }) countWord.toInt() else countWords[countWord.lowercase()] ?: 1
            } else dualOf(unit, numbered)
            // With pairs the count doubles: 15 pairs gives per = 30.
            val per = factor * n
            // A price we cannot read means this is probably not a pricing
            // sentence at all. Refuse.
            val price = priceExpr(tail, numbered, sym) ?: return null
            // An unnumbered "a/an/one ..." in a question may itself be what
            // is bought, once.
            val one = if (ask && countWord.isEmpty() &&
                Regex("^(?:a|an|one)\\s", RegexOption.IGNORE_CASE).containsMatchIn(m.value)) m.range else null
            // maxOf keeps per at least 1 when the count reads as 0.
            defs.add(Def(unit, maxOf(1, per), price, one)); taken.add(m.range)
        }
        val choices = needful.filter { !skipWords.contains(solveThing(it).lowercase()) && !isMoneyWord(solveThing(it)) && !boughtVerb.matches(it.word) }
        val duals = dualNouns(e)
        /**
         * Sorted by position, so earlier hits claim items first.
         */
        for (q in (if (ask) quants + perUnitHits(e) else emptyList()).sortedBy { it.start }) {
            // A per-unit price with no item of its own (no word, a time unit
            // or a measure) attaches to the nearest unpriced item before it,
            // else after it. A named one attaches to the item it names.
            val collective = q.word == null || genericUnit.contains(q.word.lowercase()) || isMeasure(q.word)
            val nearest: At?
            val matching: String?
            if (collective) {
                // Only unpriced items are candidates, so two collective hits never claim the same
                // item.
                nearest = choices.lastOrNull { it.end <= q.start && !solvePriced(defs, solveThing(it)) }
                    ?: choices.firstOrNull { it.index >= q.end && !solvePriced(defs, solveThing(it)) }
                matching = nearest?.let { solveThing(it) }
            } else {
                val want = q.word!!
                val atoms = choices.filter { alike(it.word, want) || (it.alt != null && alike(it.alt, want)) }
                    .map { it to (if (alike(it.word, want)) it.word else it.alt!!) }
                val dual = duals.filter { d -> d.bases.any { alike(it, want) } }
                    .map { At(it.index, it.end, it.bases.first { b -> alike(b, want) }) to it.bases.first { b -> alike(b, want) } }
                val ranked = (atoms + dual).sortedBy { it.first.index }
                // The last candidate before the hit wins, else the first one anywhere in the text.
                val pick = ranked.lastOrNull { it.first.index < q.start } ?: ranked.firstOrNull()
                nearest = pick?.first
                matching = pick?.second
            }
            // A named hit that matches no item refuses the problem, unless it is strict.
            if (nearest == null && !collective && !q.strict) return null
            // Strict collective hits never add a definition, and a word that is already priced
            // keeps its first price.
            if (nearest != null && (!q.strict || !collective) && !solvePriced(defs, matching!!)) {
                // "two notepads at 110 each": the named thing is the two and
                // its price is the per-unit one.
                val pair = q.strict && q.word != null && dualOf(q.word, numbered) == 2
                // A pair is stored with per 2 and marked as a group, so a bought quantity of 2
                // gets the group row price.
                defs.add(Def(matching, if (pair) 2 else 1, Price.Fixed(q.value), group = pair))
                taken.add(IntRange(q.start, q.end - 1))
            }
        }
        // A counted item followed by a group price defines a price for the
        // whole group.
        for (b in if (ask) needful else emptyList()) {
            // Items already inside a definition are not read again as group buys.
            if (taken.any { b.index in it }) continue
            val raw = b.alt ?: b.word
            if (skipWords.contains(raw.lowercase()) || isMoneyWord(raw) || boughtVerb.matches(raw)) continue
            // A decimal is a loose reading of a noun ("3.8 كتاب").
            if (b.qty.stripTrailingZeros().scale() > 0) continue
            // The group price is looked for after the alternative reading
            // when there is one.
            val gm = if (b.alt != null) b.altEnd else b.end
            val pm = groupPrice.find(e.substring(gm)) ?: continue
            // An existing definition takes precedence over a group price.
            if (defs.any { alike(it.word, raw) }) continue
            val u = moneyValue(pm.groupValues[1], sym) ?: continue
            defs.add(Def(raw, b.qty.toInt(), Price.Fixed(u), group = true))
            // Offsets from the substring are shifted by gm, and the start assumes group 1 ends the
            // match: with gm 10, a match at 3..8 and a three-digit value, the range is 16..18.
            taken.add(IntRange(pm.range.last + gm + 1 - pm.groupValues[1].length, gm + pm.range.last))
        }
        if (defs.isEmpty()) return null
        // A reference cue outside every definition can't be resolved.
        for (m in refCue.findAll(e)) { if (!solveInDef(taken, m.range.first)) return null }
        class BoughtMention(val word: String, val qty: BigDecimal, val start: Int, val end: Int, val measure: String? = null)
        val found = ArrayList<BoughtMention>()
        val spent = ArrayList<IntRange>()
        for (a in needful.filter { !solveInDef(taken, it.index) }) {
            // An item right after "price of" or "each" is part of a price.
            val pre = e.substring(maxOf(0, a.index - 12), a.index)
            if (Regex("(?:سعر|price of|as much as|كل|each|every|per)\\s*$", RegexOption.IGNORE_CASE).containsMatchIn(pre) &&
                // "how much does bottled water cost" asks for the definition
                // it follows, not for an unknown definition.
                !Regex("(?:كم|ما)\\s+(?:هو\\s+)?سعر\\s*$", RegexOption.IGNORE_CASE).containsMatchIn(pre)) continue
            // The genitive reading wins when its compound names something we
            // price and the bare head does not.
            val alt = a.alt != null && when {
                !solvePriced(defs, a.alt) && solvePriced(defs, a.word) -> false
                !solvePriced(defs, a.alt) ->
                    // Neither is priced: the compound wins when the head is a
                    // piece word, a measure or "of".
                    pieceWords.contains(a.word.lowercase()) || isMeasure(a.word) ||
                        Regex("^(?:من|of)$", RegexOption.IGNORE_CASE).matches(a.word)
                else -> true
            }
            val name = if (alt) a.alt!! else a.word
            // A piece word that has a price is no skip word.
            val piece = pieceWords.contains(name.lowercase()) && solvePriced(defs, name)
            // This reads as (skip and not piece) or money, so money words are always dropped.
            if (skipWords.contains(name.lowercase()) && !piece || isMoneyWord(name)) continue
            // Note words name no item.
            if (noteWords.contains(name.lowercase())) continue
            // Bought verbs are kept as spans so the returned ranges cover them.
            if (boughtVerb.matches(name)) { spent.add(IntRange(a.index, a.end - 1)); continue }
            val endAt = if (alt) a.altEnd else a.end
            found.add(BoughtMention(name, a.qty, a.index, endAt, if (alt) a.word else null))
        }
        // "5 meters of pipe": when only the measure is priced, the item costs
        // one measure.
        for (a in needful) if (a.alt != null && !solveInDef(taken, a.index) && isMeasure(a.word)
            && solvePriced(defs, a.word) && !solvePriced(defs, a.alt))
            /**
             * Alias definitions are skipped by the usage checks below, so they never cause a
             * refusal on their own.
             */
            defs.add(Def(a.alt, 1, Price.TimesOf(BigDecimal.ONE, a.word), alias = true))
        // A construct pair prices its second noun as its first when only the
        // first is priced.
        for (d in duals) if (d.bases.size == 2 && d.construct &&
            solvePriced(defs, d.bases[0]) && !solvePriced(defs, d.bases[1]))
            defs.add(Def(d.bases[1], 1, Price.TimesOf(BigDecimal.ONE, d.bases[0]), alias = true))

        // A priced item that nothing bought yet is bought twice through a
        // dual, or once through its "a/an/one".
        for (dup in defs.toList()) {
            if (dup.alias || found.any { alike(it.word, dup.word) }) continue
            // Only a dual outside any definition counts, and it buys exactly two.
            val pr = duals.firstOrNull { d -> !solveInDef(taken, d.index) && d.bases.any { alike(it, dup.word) } }
            if (pr != null) found.add(BoughtMention(dup.word, BigDecimal(2), pr.index, pr.end))
            else if (dup.one != null) found.add(BoughtMention(dup.word, BigDecimal.ONE, dup.one.first, dup.one.last + 1))
        }
        if (found.isEmpty()) return null
        /**
         * Items are returned in text order.
         */
        found.sortBy { it.start }
        val memo = HashMap<String, BigDecimal>()
        val items = found.map {
            // A group definition whose count equals the bought quantity also gives its fixed total
            // for the row: "3 pens for 20", bought as 3, carries 20.
            val row = defs.firstOrNull { d -> d.group && d.price is Price.Fixed && alike(d.word, it.word) && it.qty.compareTo(BigDecimal(d.per)) == 0 }
            // This return leaves solve, so one item that cannot be priced refuses the whole
            // problem; memo is shared across items.
            Bought(stem(it.word), it.qty, solvePriceOf(memo, defs, it.word) ?: return null, it.start, it.end,
                row?.let { d -> (d.price as Price.Fixed).v })
        }
        /**
         * Items that another definition prices through count as used.
         */
        val allDefined = defs.mapNotNull { when (val p = it.price) { is Price.PartOf -> p.item; is Price.TimesOf -> p.item; else -> null } }
        // A definition we priced but nothing the shopper is buying and
        // nothing refers to: refuse rather than build a total that drops it.
        for (d in defs) {
            if (d.alias || found.any { alike(it.word, d.word) || (it.measure != null && alike(it.measure, d.word)) }) continue
            if (allDefined.any { alike(it, d.word) }) continue
            return null
        }
        /**
         * Item ends are exclusive, hence the minus one when building their ranges.
         */
        return Solution(items, sym, taken + spent + items.map { IntRange(it.start, it.end - 1) })
    }




    fun perUnit(t0: String): Boolean {
        val t = joinLines(t0)
        return perUnitCue.containsMatchIn(t) || perCue.containsMatchIn(t) || arDef.containsMatchIn(t)
    }

    internal data class At(val index: Int, val end: Int, val word: String, val qty: BigDecimal = BigDecimal.ONE, val alt: String? = null, val altEnd: Int = 0)
    private data class Def(val word: String, val per: Int, val price: Price, val one: IntRange? = null, val alias: Boolean = false, val group: Boolean = false)

    // The word an occurrence stands for: its alternative form if it has one.
    private fun solveThing(at: At): String = at.alt ?: at.word
    // Whether any definition names a word alike to w.
    private fun solvePriced(defs: ArrayList<Def>, w: String): Boolean =
        defs.any { alike(it.word, w) }
    // Is an index inside one of the given spans?
    private fun solveInDef(spans: ArrayList<IntRange>, i: Int): Boolean =
        spans.any { i in it }

    // The price of one unit of a word, from its definition (a fixed price, a fraction
    // of another item's price, or a multiple of it), memoised in `memo` by stem.
    private fun solvePriceOf(memo: HashMap<String, BigDecimal>, defs: ArrayList<Def>, w: String, depth: Int = 0): BigDecimal? {
        val wk = stem(w)
        memo[wk]?.let { return it }
        // Memo entries are written only after a price is found, so a cycle of definitions is not
        // caught by the memo; this depth cap ends it by returning null after seven nested lookups.
        if (depth > 6) return null
        // An exact stem match is preferred, and the looser alike match is used only when none
        // exists.
        val d = defs.firstOrNull { stem(it.word) == wk }
            ?: defs.firstOrNull { alike(it.word, w) }
            ?: return null
        // For PartOf, the price is item price × num ÷ den × n; an item at 8 with 1/4 and n = 2
        // gives 8 × 1 ÷ 4 × 2 = 4. A den of zero throws ArithmeticException.
        val batch = when (val p = d.price) {
            is Price.Fixed -> p.v
            is Price.PartOf -> solvePriceOf(memo, defs, p.item, depth + 1)
                ?.multiply(BigDecimal(p.num))?.divide(BigDecimal(p.den), 10, RoundingMode.HALF_UP)
                ?.multiply(p.n) ?: return null
            is Price.TimesOf -> solvePriceOf(memo, defs, p.item, depth + 1)?.multiply(p.n) ?: return null
        }
        // The batch price is spread over d.per units, so 10 for 3 gives 3.3333333333. A per of
        // zero throws.
        return batch.divide(BigDecimal(d.per), 10, RoundingMode.HALF_UP).stripTrailingZeros().also { memo[wk] = it }
    }


    class Paid(val value: BigDecimal, val start: Int, val end: Int)

    internal class Dual(val index: Int, val end: Int, val bases: List<String>, val construct: Boolean = false)

    internal class Hit(val word: String?, val value: BigDecimal, val start: Int, val end: Int, val strict: Boolean = false)

    fun looksLike(t0: String): Boolean {
        val t = joinLines(t0)
        return refCue.containsMatchIn(t)
                || (perCue.containsMatchIn(t) && question.containsMatchIn(t)) ||
                (Regex("%|بالمية|بالميه|بالمئة|بالمائة|percent",RegexOption.IGNORE_CASE).containsMatchIn(t) && question.containsMatchIn(t)&&purchase.containsMatchIn(t))||
                ((unsupportedIn(t)||compareCue.containsMatchIn(t)) && question.containsMatchIn(t)&&purchase.containsMatchIn(t) &&
                        (perUnitHits(t).isNotEmpty() || arDef.containsMatchIn(t)||perCue.containsMatchIn(t))) ||
                (compareCue.containsMatchIn(t) && question.containsMatchIn(t)&&purchase.containsMatchIn(t)) ||
                (profitCue.containsMatchIn(t) && soldIt.containsMatchIn(t) &&
                        (asked(t) || changeCue.containsMatchIn(t))) ||
                (perUnitCue.containsMatchIn(t) && question.containsMatchIn(t)) ||
                (changeCue.containsMatchIn(t) && asked(t) && paidAll(t).isNotEmpty() && purchase.containsMatchIn(t))
    }

    // A text counts as asked when it has a question cue or a question mark.
    private fun asked(t: String) = question.containsMatchIn(t) || questionMark.containsMatchIn(t)

    fun paid(t0: String, sol: Solution?): Paid? {
        val t = joinLines(t0)
        // Texts that compare or use unsupported forms never yield a paid amount.
        if (unsupportedIn(t) || compareCue.containsMatchIn(t)) return null
        if (!changeCue.containsMatchIn(t) || !asked(t)) return null
        val all = paidAll(t)
        if (all.isEmpty()) return null
        // Without a solution or a purchase or per-unit cue, a single amount is not enough
        // evidence, so at least two are required.
        if (sol == null && !perUnitCue.containsMatchIn(t) && !purchase.containsMatchIn(t) && all.size < 2) return null
        // The first amount found wins.
        return all[0]
    }

    // Exact when it fits in four decimals, otherwise rounded to two and marked approximate.
    fun answer(x: BigDecimal): String =
        if (x.stripTrailingZeros().scale() <= 4) exact(x)
        else "≈ " + Numbers.format(x.setScale(2, RoundingMode.HALF_UP))

    /**
     * US symbols keep a dot decimal and comma grouping whatever the default locale, so 1234.5
     * gives "1,234.5". A value below 0.00005 rounds to "0".
     */
    fun exact(x: BigDecimal): String = DecimalFormat("#,##0.####", DecimalFormatSymbols(Locale.US)).format(x.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros())

    /** A price either fixed in currency, or a fraction/multiple of another item's total. */
    sealed class Price {
        /** Fixed amount, e.g. 290,000. */
        data class Fixed(val v: BigDecimal) : Price()
        /** a/b of the item named [item] (e.g. half of the aubergine: num=1, den=2, item="aubergine"). */
        data class PartOf(val num: Int, val den: Int, val item: String, val n: BigDecimal = BigDecimal.ONE) : Price()
        /** [n] times as much as the item named [item] (e.g. 3 times the price of the Indian rice). */
        data class TimesOf(val n: BigDecimal, val item: String) : Price()
    }

    /** One bought item: [qty] of [word] at [unit] each, or the fixed [row] price of a group buy. */
    data class Bought(
        val word: String,
        val qty: BigDecimal,
        val unit: BigDecimal,
        val start: Int,
        val end: Int,
        val row: BigDecimal? = null,
    ) {
        val subtotal: BigDecimal get() = row ?: qty.multiply(unit)
        val group: Boolean get() = row != null
    }

    /**
     * Currency may be null, and spans default to empty.
     */
    data class Solution(
        val items: List<Bought>,
        val currency: String?,
        /** Problem-text spans of each resolved statement. */
        val spans: List<IntRange> = emptyList(),
    ) {
        /**
         * Recomputed on every read by summing each item's subtotal from zero, so an empty item
         * list totals zero.
         */
        val total: BigDecimal get() = items.fold(BigDecimal.ZERO) { acc, b -> acc + b.subtotal }
    }

}
