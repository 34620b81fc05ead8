/*
 * Holds precompiled regular expressions that turn English and Arabic math wording into operator
 * text. Group 1 of each `all` pattern is the first number and group 2 is its tail of joined
 * numbers; each `commands` entry pairs a two-number phrase with a `$1`/`$2` template, and `words`
 * maps lone words to symbols. Templates can swap operands, so "remove 4 from 9" fills `$2 - $1`
 * with 9 and 4 to give "9 - 4", while "difference between 9 and 4" keeps the order through `$1 -
 * $2`. The tables overlap: "divide 10 by 2" fits a `commands` entry, and its "divide" also fits a
 * `words` entry, so the output depends on the order in which a caller applies them. Within
 * `words`, the "square root" entry comes before the bare "square" entry that yields "^2". Most
 * patterns use `(?<![\p{L}])…(?![\p{L}])` so that no letter may touch the match, an optional
 * leading و or ف lets an attached Arabic conjunction match, and numbers match only as digits with
 * an optional fraction, never a sign or a bare leading dot.
 */
package com.ixrivio.teller

import kotlin.text.Regex
import kotlin.text.RegexOption

// Regex rules that turn spoken or typed math phrases (English and Arabic) into
// expression text before tokenizing.
object SumRules {
    // Sum commands: a command word followed by two or more numbers. Group 1 is the
    // first number, group 2 the remaining numbers together with their separators.
    val all = listOf(
        // "add 5, 10, 20" / "add 5 and 10 and 20" / "total of 5 plus 10"
        Regex(
            "(?<![\\p{L}])(?:(?:add(?:\\s+up)?|sum(?:\\s+up)?|(?:the\\s+)?(?:sum|total|addition)\\s+of|total))(?![\\p{L}])\\s+" +
                "(\\d+(?:\\.\\d+)?)((?:\\s*(?:,|and|&|\\+|plus|with|to)\\s*\\d+(?:\\.\\d+)?)+)",
            RegexOption.IGNORE_CASE
        ),
        // Arabic: "جمع 5 و 10 و 20" / "زود 5 مع 10" / "مجموع 5، 10، 20"
        Regex(
            "(?<![\\p{L}])[وف]?(?:(?:ال)?(?:حاصل|ناتج|نتيجة|نتيجه)\\s+)?(?:اجمع|أجمع|إجمع|جمع|اجمعلي|جمعلي|نجمع|مجموع|زود|زوّد|ضيف|ضيّف|اضف|أضف|إضافة|اضافة)(?![\\p{L}])\\s*(\\d+(?:\\.\\d+)?)((?:\\s*(?:و|،|,|مع|على|\\+|زائد)\\s*\\d+(?:\\.\\d+)?)+)"
        )
    )

    // Two-number command phrases, each rewritten to an expression through its
    // replacement template ("divide 10 by 2" -> "10 / 2").
    val commands = listOf(
        // "22.5% off 100" / "22.5 per cent discount on 100" -> "100 - 22.5%"
        Regex("(\\d+(?:\\.\\d+)?)\\s*(?:%|\\s+percent|\\s+per\\s+cent)\\s+(?:off|discount\\s+on|discount\\s+off)\\s+(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE) to "$2 - $1%",
        Regex("(?<![\\p{L}])[وف]?(?:ال)?(?:خصم|تخفيض|تنزيل)\\s*(\\d+(?:\\.\\d+)?)\\s*(?:%|بالمية|بالميه|بالمئة|بالمئه|بالمائة|في\\s+المية|في\\s+المئة)\\s*(?:على|علي|ع|من)\\s*(\\d+(?:\\.\\d+)?)") to "$2 - $1%",
        Regex("(?<![\\p{L}])(?:(?:d[eiy]{1,2}v[eiy]{0,2}d+(?:e|ed|ing|es|s)?|dvd|div)(?:\\s+up)?)(?![\\p{L}])\\s+(\\d+(?:\\.\\d+)?)\\s+(?:by|over|into|on|with|and)\\s+(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE) to "$1 / $2",
        Regex("(?<![\\p{L}])(?:(?:the\\s+)?quotient\\s+of)(?![\\p{L}])\\s+(\\d+(?:\\.\\d+)?)\\s+(?:and|by|over|&)\\s+(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE) to "$1 / $2",
        Regex("(?<![\\p{L}])[وف]?(?:(?:ال)?(?:حاصل|ناتج|نتيجة|نتيجه)\\s+)?(?:اقسم|أقسم|إقسم|قسم|قسّم|نقسم|قسملي|اقسملي|قسمة|قسمه|تقسيم|تقسيمة|تقسيمه)(?![\\p{L}])\\s*(\\d+(?:\\.\\d+)?)\\s*(?:على|علي|علی|ع|عل|بين|و|ب|بـ)\\s*(\\d+(?:\\.\\d+)?)") to "$1 / $2",
        Regex("(?<![\\p{L}])(?:(?:mul?t[iy]{0,2}p?l[iy]{0,2}(?:e|ed|ied|yed|y|ie|ies|ying|ing|ication)?|mutl[iy]pl\\p{L}*|multi))(?![\\p{L}])\\s+(\\d+(?:\\.\\d+)?)\\s+(?:by|with|and|to|times|x|into)\\s+(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE) to "$1 * $2",
        Regex("(?<![\\p{L}])(?:(?:the\\s+)?product\\s+of)(?![\\p{L}])\\s+(\\d+(?:\\.\\d+)?)\\s+(?:and|by|with|times|x|&)\\s+(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE) to "$1 * $2",
        Regex("(?<![\\p{L}])[وف]?(?:(?:ال)?(?:حاصل|ناتج|نتيجة|نتيجه)\\s+)?(?:اضرب|أضرب|إضرب|ضرب|اضربلي|ضربلي|نضرب)(?![\\p{L}])\\s*(\\d+(?:\\.\\d+)?)\\s*(?:في|فى|فی|ب|بـ|و|مع|×|x)\\s*(\\d+(?:\\.\\d+)?)") to "$1 * $2",
        // "subtract 3 from 10" -> "10 - 3"
        Regex("(?<![\\p{L}])(?:(?:subs?t?ra?c?t(?:ed|ing|s)?|subtrack(?:ed)?|deduct(?:ed)?|take(?:\\s+away)?|remove|minus))(?![\\p{L}])\\s+(\\d+(?:\\.\\d+)?)\\s+(?:away\\s+)?(?:from|out\\s+of|off)\\s+(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE) to "$2 - $1",
        Regex("(?<![\\p{L}])(?:(?:the\\s+)?difference\\s+(?:between|of))(?![\\p{L}])\\s+(\\d+(?:\\.\\d+)?)\\s+(?:and|&|from)\\s+(\\d+(?:\\.\\d+)?)", RegexOption.IGNORE_CASE) to "$1 - $2",
        Regex("(?<![\\p{L}])[وف]?(?:(?:ال)?(?:حاصل|ناتج|نتيجة|نتيجه)\\s+)?(?:اطرح|أطرح|إطرح|طرح|اطرحلي|نطرح|اخصم|أخصم|إخصم|خصم|شيل|انقص|أنقص|نقص)(?![\\p{L}])\\s*(\\d+(?:\\.\\d+)?)\\s*(?:من|عن)\\s*(\\d+(?:\\.\\d+)?)") to "$2 - $1",
        // "الفرق بين 10 و 3" / "الفرق 10 من 3" -> "10 - 3"
        Regex("(?<![\\p{L}])[وف]?(?:ال)?فرق\\s+(?:بين\\s+)?(\\d+(?:\\.\\d+)?)\\s*(?:و|عن|من)\\s*(\\d+(?:\\.\\d+)?)") to "$1 - $2",
    )

    // Single words and phrases replaced by an operator symbol.
    val words = listOf(
        // "the root of 16" / "root of 5" / "square root of 16" / "sqrt of 16" -> "√"
        Regex("(?<![\\p{L}])(?:(?:the\\s+)?(?:square\\s+)?root\\s+of|sqrt(?:\\s+of)?|square\\s+root)(?![\\p{L}])", RegexOption.IGNORE_CASE) to "√",
        // Arabic: "جذر 16" / "الجذر التربيعي 16" / "لجذر 16" / "جذر ل 16" -> "√"
        Regex("(?<![\\p{L}])[وف]?(?:ل|لـ)?(?:ال)?جذر(?:\\s+(?:ال)?تربيعي)?(?:\\s*(?:ل|لـ|من)(?=\\s|\\d))?(?![\\p{L}])") to "√",
        // "to the power 3" / "raised to the power of 3" / "power 3" / "to power of 3"
        Regex("(?<![\\p{L}])(?:(?:raised\\s+)?to\\s+the\\s+(?:power|powr)(?:\\s+of)?|(?:raised\\s+)?to\\s+power(?:\\s+of)?|power\\s+of|power|pow|raised\\s+to|exponent)(?![\\p{L}])", RegexOption.IGNORE_CASE) to "^",
        // "squared" / "square" / "sq" -> "^2"
        Regex("(?<![\\p{L}])(?:squared|square|sq)(?![\\p{L}])", RegexOption.IGNORE_CASE) to "^2",
        // "cubed" / "cube" -> "^3"
        Regex("(?<![\\p{L}])(?:cubed|cube)(?![\\p{L}])", RegexOption.IGNORE_CASE) to "^3",
        // Arabic: "تربيع/مربع" (square) and "أس 2" -> "^2"; "تكعيب/مكعب" (cube) and "أس 3" -> "^3"
        Regex("(?<![\\p{L}])[وف]?(?:تربيع|تربيعه|بالتربيع|مربع|مربعه|(?:أس|اس)\\s*2(?!\\d))(?![\\p{L}])") to "^2",
        Regex("(?<![\\p{L}])[وف]?(?:تكعيب|تكعيبه|بالتكعيب|مكعب|مكعبه|(?:أس|اس)\\s*3(?!\\d))(?![\\p{L}])") to "^3",
        // Arabic power words: "أس" / "مرفوع للأس" / "بالقوة" -> "^"
        Regex("(?<![\\p{L}])[وف]?(?:أس|اس|إس|اُس|بالأس|بالاس|للأس|للاس|مرفوع(?:ا|ًا|ة|ه)?\\s+(?:لل|إلى\\s+ال|الى\\s+ال|ل)?(?:أس|اس|قوة|قوه)|(?:لل|بال)?(?:قوة|قوه))(?![\\p{L}])") to "^",
        // "divide by" / bare "over" / "dvd" -> "/"; Arabic: "قسم على" -> "/"
        Regex("(?<![\\p{L}])(?:(?:d[eiy]{1,2}v[eiy]{0,2}d+(?:e|ed|ing|es|s)?|dvd|div)(?:\\s+(?:by|over|on|to|with|into))?|over|divide\\s+by)(?![\\p{L}])", RegexOption.IGNORE_CASE) to "/",
        Regex("(?<![\\p{L}])[وف]?(?:اقسم|أقسم|إقسم|قسم|قسّم|نقسم|قسملي|اقسملي|قسمة|قسمه|تقسيم|تقسيمة|تقسيمه|مقسوم|مقسومة|مقسومه|مقسوما|مقسومًا|تئسيم|تكسيم|بالقسمة|بالقسمه)(?:\\s+(?:على|علي|علی|ع|عل))?(?![\\p{L}])") to "/",
        // Standalone "على" / "ع" / "عل" -> "/"
        Regex("(?<![\\p{L}])[وف]?(?:على|علي|علی|ع|عل)(?![\\p{L}])") to "/",
        // "multiply by" / "times" and misspellings such as "tims" / "tiems" -> "*"
        Regex("(?<![\\p{L}])(?:(?:mul?t[iy]{0,2}p?l[iy]{0,2}(?:e|ed|ied|yed|y|ie|ies|ying|ing|ication)?|mutl[iy]pl\\p{L}*|multi)(?:\\s+(?:by|with|to|times))?|times|time|tims|tiems)(?![\\p{L}])", RegexOption.IGNORE_CASE) to "*",
        // Arabic: "اضرب في" / "مضروب في" -> "*"
        Regex("(?<![\\p{L}])[وف]?(?:اضرب|أضرب|إضرب|ضرب|اضربلي|ضربلي|نضرب|ضربا|ضربًا|بضرب|مضروب|مضروبة|مضروبه|مضروبا|مضروبًا|مضروبين)(?:\\s+(?:في|فى|فی|ب|بـ))?(?![\\p{L}])") to "*",
        // "20 percent" / "20 per cent" / "20بالمئة" -> "20%"; before the standalone "في" below, which
        // would otherwise take the "في" of "في المية"
        Regex("(?<![\\p{L}])(?:percent|per\\s+cent|pct|بالمية|بالميه|بالمئة|بالمئه|بالمائة|بالمائه|في\\s+المية|في\\s+الميه|في\\s+المئة|في\\s+المائة)(?![\\p{L}])", RegexOption.IGNORE_CASE) to "%",
        // Standalone "في" / "فى" / "فی" / "مرات" / "أضعاف" -> "*"
        Regex("(?<![\\p{L}])[وف]?(?:في|فى|فی|مرات|مرّات|اضعاف|أضعاف)(?![\\p{L}])") to "*",
        // add: "plus/plas" / "added to" / "increased by" -> "+"
        Regex("(?<![\\p{L}])(?:plus|pluss|puls|plas|plis|add(?:ed)?(?:\\s+(?:to|with|by))?|and\\s+add|increased\\s+by)(?![\\p{L}])", RegexOption.IGNORE_CASE) to "+",
        // Arabic: "زائد" and its spellings / "مع" / "مضاف إليه" / "يضاف له" -> "+"
        Regex("(?<![\\p{L}])[وف]?(?:زائد|زايد|زائدا|زائدًا|زايدا|زايدًا|زاءد|زائيد|زيد|زد|زود|ضيف|اضف|أضف|مع|مضاف(?:ا|ًا)?(?:\\s+(?:اليه|إليه|إليها|اليها|له|لها))?|يضاف(?:\\s+(?:اليه|إليه|له))?)(?![\\p{L}])") to "+",
        // subtract: "minus/mines" and similar spellings / "take away" / "without" -> "-"
        Regex("(?<![\\p{L}])(?:minus|minis|mines|minas|minues|minuse|mynus|mins|minuss|less|take\\s+away|takeaway|take\\s+off|subs?t?ra?c?t(?:ed|ing|s)?|subtrack(?:ed)?|deduct(?:ed)?(?:\\s+by)?|decreased\\s+by|reduced\\s+by|without)(?![\\p{L}])", RegexOption.IGNORE_CASE) to "-",
        // Arabic negative markers → "-"
        Regex("(?<![\\p{L}])[وف]?(?:ناقص|ناقصا|ناقصًا|ناكص|ناءص|ناأص|ناقس|نقص|انقص|أنقص|ينقص|تنقص|الا|إلا|ألا|بدون|مطروح(?:ا|ًا|ة|ه)?(?:\\s+(?:منه|منها|من))?|يطرح(?:\\s+(?:منه|منها|من))?|اطرح|طرح|خصم|شيل)(?![\\p{L}])") to "-",
    )

    /**
     * Matches only the whole word "zero" or صفر, in any case, because the lookarounds reject a
     * letter on either side: "zero" in "zero + 5" matches, but "zeros" and "zerox" do not. No
     * replacement is paired with this pattern, so the text put in its place comes from whoever
     * uses it.
     */
    val zero = Regex("(?<![\\p{L}])(?:zero|صفر)(?![\\p{L}])", RegexOption.IGNORE_CASE)
    // "ب2" / "ل3": an Arabic "ب" or "ل" (optionally with tatweel) glued to a
    // following number, outside of a word.
    val joined = Regex("(?<![\\p{L}])(?:ب|ل)ـ?(?=\\d)")
    // Standalone punctuation (breaks tokens). Decimal points ("3.5") stay attached.
    val punct = Regex("[?؟!،:;]|[.,](?!\\d)")
    /**
     * Matches a percent sign followed by optional spaces and a word naming what the percentage is
     * for, and the match includes that word. "15% tip" matches "% tip", and "12%VAT" matches too
     * because the spaces are optional and the case is ignored. "service" greedily takes an
     * optional "charge", so "% service charge" is matched whole. The Arabic words may carry an
     * attached ال. The closing lookahead stops a longer word from counting, so "% offer" does not
     * match, because a letter follows "off". There is no leading letter check, since the match
     * always starts at the percent sign.
     */
    val percentAfter = Regex("%\\s*(?:vat|tax|tip|service(?:\\s+charge)?|discount|off|(?:ال)?(?:ضريبة|ضريبه|خدمة|خدمه|خصم|تخفيض|بقشيش))(?![\\p{L}])", RegexOption.IGNORE_CASE)
    /**
     * Matches "%" followed by "of", "from" or من, with any spaces in between, ignoring case. For
     * "20% of 50" the match is "% of", and "20%from 80" also matches. The closing lookahead
     * rejects longer words, so "5% often" does not match, because "t" follows "of". Only the sign
     * and the linking word are matched, so the numbers on either side are left in place.
     */
    val percentOf = Regex("%\\s*(?:of|from|من)(?![\\p{L}])", RegexOption.IGNORE_CASE)

    // Filler words (English + Arabic) — stripped before tokenizing.
    val fillers = Regex(
        "(?<![\\p{L}])(?:(?:the\\s+)?(?:answer|result|value)\\s+(?:of|to|for)|" +
            "hey|ok|okay|please|pls|plz|kindly|can\\s+you|could\\s+you|tell\\s+me|give\\s+me|" +
            "what(?:'|’)?s|whats|what|is|are|how\\s+much|how\\s+many|much|" +
            "calculate|calc|compute|work\\s+out|solve|find|evaluate|equals?|equal\\s+to|answer|result|the|it|" +
            "[وف]?(?:كم|قديش|اديش|أديش|إديش|كام|شكد|شقد|شحال|قد\\s+ايش|قد\\s+إيش|" +
            "ما|ماذا|هو|هي|شو|ايش|إيش|أيش|وش|ويش|يساوي|تساوي|يسوى|يسوا|يساوى|بيساوي|بتساوي|" +
            "يعطي|يطلع|بيطلع|احسب|إحسب|أحسب|احسبلي|احسب\\s+لي|احسبي|حل|حلي|" +
            "ناتج|الناتج|حاصل|الحاصل|نتيجة|النتيجة|الجواب|جواب|" +
            "لو\\s+سمحت|من\\s+فضلك|رجاء|يا|يعني))(?![\\p{L}])",
        RegexOption.IGNORE_CASE
    )
}
