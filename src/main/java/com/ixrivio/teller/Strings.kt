/*
 * Localizes the app's user-facing text between English and Arabic, switching on the shared flag
 * L.arabic. T looks an English sentence up in arabicTable and falls back to that English text, so
 * the English strings double as keys and any string not in the table shows untranslated. The count
 * helpers build their phrases directly instead of going through the table, because Arabic changes
 * the noun form with the number. currencyLabel reads its labels from Lexicon, and reason turns
 * each Skip value into an English phrase that is then passed through T. Every function reads
 * L.arabic on each call, so a language switch shows up in any text built afterwards.
 */
package com.ixrivio.teller

import java.util.Locale

/** Translate an English string key, then still accept %s arguments. */
fun T(english: String, vararg args: Any): String {
    // The English text is the lookup key. When Arabic is on and the key is missing, the English
    // text is used unchanged, so a misspelled key quietly falls back to English and does not
    // throw.
    val base = if (L.arabic) arabicTable[english] ?: english else english
    // Formatting runs after translation, so an Arabic value must hold the same count and order of
    // %s as its English key, and a literal percent sign must be written %% in both. A string with
    // more %s than the arguments given makes format throw. With no arguments, format is not called
    // at all, so a lone % in a plain string is left as it is. The locale is fixed to US rather
    // than the device default. Example: T("%s%% of %s = %s", "10", "200", "20") gives "10% of 200
    // = 20" in English.
    return if (args.isEmpty()) base else base.format(Locale.US, *args)
}

/**
 * In English only 1 is singular, so 0 reads "0 amounts". Arabic picks the noun form by count: its
 * own phrase with no digit for 1, the dual for 2, the plural for 3 through 10, and the accusative
 * singular for everything else. So 0, 11 and any negative number all take the last branch: 5 gives
 * "5 مبالغ" and 12 gives "12 مبلغًا".
 */
fun amountsPhrase(n: Int): String =
    if (!L.arabic) (if (n == 1) "1 amount" else "$n amounts")
    else when (n) {
        1 -> "مبلغ واحد"
        2 -> "مبلغين"
        in 3..10 -> "$n مبالغ"
        else -> "$n مبلغًا"
    }

/**
 * Uses the same count rules as amountsPhrase, with people as the noun. Here the dual is the
 * nominative form: 2 gives "شخصان", and 3 gives "3 أشخاص".
 */
fun peoplePhrase(n: Int): String =
    if (!L.arabic) (if (n == 1) "1 person" else "$n people")
    else when (n) {
        1 -> "شخص واحد"
        2 -> "شخصان"
        in 3..10 -> "$n أشخاص"
        else -> "$n شخصًا"
    }

/**
 * Uses the same count rules again for numbers. For example, 1 gives "رقم واحد" with no digit, 10
 * still takes the plural "10 أرقام", and 11 switches to "11 رقمًا".
 */
fun numbersPhrase(n: Int): String =
    if (!L.arabic) (if (n == 1) "1 number" else "$n numbers")
    else when (n) {
        1 -> "رقم واحد"
        2 -> "رقمين"
        in 3..10 -> "$n أرقام"
        else -> "$n رقمًا"
    }

/** Pretty currency label (localized). */
fun currencyLabel(c: String?): String {
    // A null currency gives an empty string, so callers can put the label next to an amount
    // without checking for null.
    if (c == null) return ""
    // The code is looked up in the label map for the current language. A code missing from that
    // map is shown as the raw code, so an unlisted code "XYZ" comes back as "XYZ".
    return (if (L.arabic) Lexicon.labelsAr[c] else Lexicon.labelsEn[c]) ?: c
}

/** Why a number was left out of a total, in plain words. */
fun reason(s: Skip): String = T(
    when (s) {
        // Each phrase in this when is also a key in arabicTable, so T returns its Arabic text when
        // Arabic is on. Editing a phrase here without editing the matching key leaves that reason
        // in English.
        Skip.UNIT -> "a unit"
        Skip.PERCENT -> "a percentage"
        Skip.DATE -> "a date"
        Skip.TIME -> "a time"
        Skip.PHONE -> "a phone number"
        Skip.VERSION -> "a version"
        // The "(1st)" is part of the key, so this text must match the table entry character for
        // character. The Arabic value drops the example and keeps only the word for order.
        Skip.ORDINAL -> "an order (1st)"
        Skip.WORD -> "part of a word"
        Skip.LABEL -> "a number, not an amount"
        Skip.YEAR -> "a year"
        Skip.TOTAL -> "already a total"
        Skip.PART -> "part of a sum"
        Skip.NOT_MONEY -> "no currency"
        Skip.OTHER_CURRENCY -> "another currency"
        Skip.LEFT -> "what is left"
    }
)

/**
 * English text mapped to Arabic. Exact phrases for the ones that get translated;
 * anything missing simply stays in English.
 */
val arabicTable: Map<String, String> = hashMapOf(
    "Answer" to "الجواب",
    "Each one's share" to "نصيب كل واحد",
    "The difference" to "الفرق",
    "Profit" to "الربح",
    "Loss" to "الخسارة",
    "How many you can buy" to "العدد الذي تستطيع شراءه",
    "Gemini answered, but Teller couldn't use its answer yet." to
        "ردّ Gemini، لكن Teller لم يتمكن من استخدام رده بعد.",
    "Couldn't reach Google just now. Try again in a moment." to
        "تعذّر الوصول إلى Google الآن. حاول مرة أخرى بعد قليل.",
    "Google's Gemini took too long to answer. Try again." to
        "استغرق Gemini من Google وقتًا طويلًا للرد. حاول مرة أخرى.",
    "Google's Gemini is very busy just now. Try again in a minute." to
        "Gemini من Google مشغول جدًا الآن. حاول بعد دقيقة.",
    "Asking Google…" to "يسأل Google…",
    "The app closed by itself last time" to "أُغلق التطبيق وحده آخر مرة",
    "Google did not accept the key. It may have been cut off when copied: in Google's page, press the copy button next to the key again, then Paste key here." to
        "لم تقبل Google المفتاح. ربما انقطع جزء منه عند النسخ: في صفحة Google اضغط زر النسخ بجانب المفتاح مرة أخرى، ثم «الصق المفتاح» هنا.",
    "This Wi-Fi isn't letting the app reach Google. If it is a free Wi-Fi, open the browser and accept its sign-in page, or try mobile data." to
        "شبكة الواي فاي هذه لا تسمح للتطبيق بالوصول إلى Google. إن كانت واي فاي مجانية فافتح المتصفح ووافق على صفحة الدخول، أو جرّب بيانات الهاتف.",
    "Word problems need the internet (on a free Wi-Fi, accept its sign-in page in the browser). Teller won't guess without it." to
        "المسائل الكلامية تحتاج إلى الإنترنت (في الواي فاي المجانية وافق على صفحة الدخول في المتصفح)، ولن يخمّن البرنامج دونه.",
    "Calculator" to "الآلة الحاسبة",
    "Add up anything: type, paste, share or say it." to
        "اجمع أي شيء: اكتب أو الصق أو شارك أو قُله.",
    "Calculator settings" to "إعدادات الآلة الحاسبة",
    "Word problems" to "المسائل الكلامية",
    "Questions like \"I bought 3 pens at 5 each and paid 20, what's my change?\" are read by Google's Gemini with your own free key. Gemini only reads the problem; AldeLor Boost does the maths and checks every number, so it never guesses." to
        "أسئلة مثل «اشتريت 3 أقلام بخمسة للقلم ودفعت 20، كم الباقي؟» يقرؤها Gemini من Google بمفتاحك المجاني. Gemini يقرأ المسألة فقط، أما الحساب والتحقق من كل رقم فيتولاهما AldeLor Boost، فلا يخمّن أبدًا.",
    "Tap Get my free key and sign in with Google." to
        "اضغط «احصل على مفتاحي المجاني» وسجّل الدخول بحساب Google.",
    "Tap Create API key, then Create key." to "اضغط Create API key ثم Create key.",
    "Press the copy button next to the key." to "اضغط زر النسخ بجانب المفتاح.",
    "Come back here, tap Paste key, then Test." to
        "ارجع هنا واضغط «الصق المفتاح» ثم «تجربة».",
    "Get my free key" to "احصل على مفتاحي المجاني",
    "Paste key" to "الصق المفتاح",
    "That doesn't look like a Gemini key. Copy it again with the copy button next to it." to
        "هذا لا يبدو مفتاح Gemini. انسخه مرة أخرى بزر النسخ بجانبه.",
    "No key yet" to "لا يوجد مفتاح بعد",
    "Test" to "تجربة",
    "Remove key" to "احذف المفتاح",
    "It works." to "يعمل.",
    "Gemini answered, but not clearly. Try Test again." to
        "أجاب Gemini لكن ليس بوضوح. جرّب مرة أخرى.",
    "The key was not accepted." to "لم يُقبل المفتاح.",
    "No internet." to "لا يوجد إنترنت.",
    "The free key is busy just now. Try again in a minute." to
        "المفتاح المجاني مشغول الآن. حاول بعد دقيقة.",
    "Gemini did not answer. Try again." to "لم يُجب Gemini. حاول مرة أخرى.",
    "Only word problems go to Google, straight from this phone; the key stays on this phone. With a free key, Google may use what is sent to improve its products. Everything else works offline." to
        "المسائل الكلامية فقط تذهب إلى Google مباشرة من هذا الهاتف، والمفتاح يبقى على الهاتف. مع المفتاح المجاني قد تستخدم Google ما يُرسَل لتحسين منتجاتها. وكل ما عدا ذلك يعمل دون إنترنت.",
    "Reading the word problem with Gemini…" to "يقرأ Gemini المسألة…",
    "This is a word problem. Add your free Gemini key in ⚙ and AldeLor Boost will solve it." to
        "هذه مسألة كلامية. أضف مفتاح Gemini المجاني في ⚙ وسيحلّها AldeLor Boost.",
    "Word problems need the internet. Teller won't guess without it." to
        "المسائل الكلامية تحتاج إلى الإنترنت، ولن يخمّن البرنامج دونه.",
    "Your Gemini key was not accepted. Check it in ⚙." to
        "لم يُقبل مفتاح Gemini. راجعه في ⚙.",
    "Your free Gemini key is busy just now. Try again in a minute." to
        "مفتاح Gemini المجاني مشغول الآن. حاول بعد دقيقة.",
    "Teller couldn't be sure of every number in this problem, so it won't guess." to
        "لم يتأكد البرنامج من كل رقم في هذه المسألة، لذلك لن يخمّن.",
    "Add key" to "أضف مفتاحًا",
    "Share text or a screenshot to AldeLor Boost." to
        "شارك نصًا أو لقطة شاشة مع AldeLor Boost.",
    "Adding up and reading pictures run on your phone. Word problems go to Google's Gemini with your own key." to
        "الجمع وقراءة الصور يعملان على هاتفك. المسائل الكلامية تذهب إلى Gemini من Google بمفتاحك.",
    "Add up any amounts: select, share or copy." to
        "اجمع أي مبالغ: حدّدها أو شاركها أو انسخها.",
    "Paste, type or share anything with numbers" to
        "الصق أو اكتب أو شارك أي نص فيه أرقام",
    "Paste" to "لصق",
    "Picture" to "صورة",
    "Stop" to "إيقاف",
    "No speech was heard." to "لم يُسمع كلام.",
    "Voice" to "الصوت",
    "To say the amounts, tap the text box, then the \uD83C\uDF99 on your keyboard (Google voice typing). Teller reads what it writes, in Arabic (any dialect) or English, with or without commas." to
        "لتقول المبالغ بصوتك، اضغط على مربع النص ثم على \uD83C\uDF99 في لوحة المفاتيح (الكتابة بالصوت من Google). يقرأ Teller ما تكتبه، بالعربية (بأي لهجة) أو بالإنجليزية، بفواصل أو بدونها.",
    "Clear" to "مسح",
    "Reading the picture…" to "جارٍ قراءة الصورة…",
    "No numbers here." to "لا توجد أرقام هنا.",
    "No amounts here." to "لا توجد مبالغ هنا.",
    "Nothing copied yet. Copy some text, then tap again." to
        "لم تنسخ شيئًا بعد. انسخ نصًا ثم اضغط مرة أخرى.",
    "No text was found in the picture." to "لم يُعثر على نص في الصورة.",
    "The picture could not be opened." to "تعذّر فتح الصورة.",
    "Total" to "المجموع",
    "Average" to "المتوسط",
    "Highest" to "الأعلى",
    "Lowest" to "الأدنى",
    "Difference" to "الفرق",
    "Split" to "التقسيم",
    "VAT" to "الضريبة",
    "Discount" to "الخصم",
    "Total of %s" to "مجموع %s",
    "Average of %s" to "متوسط %s",
    "Highest of %s" to "الأعلى من %s",
    "Lowest of %s" to "الأدنى من %s",
    "The first amount minus the others" to "المبلغ الأول ناقص البقية",
    "Each person pays · total %s" to "يدفع كل شخص · المجموع %s",
    "Add VAT" to "أضف الضريبة",
    "VAT included" to "شامل الضريبة",
    "With %s%% VAT · VAT %s" to "مع ضريبة %s%% · الضريبة %s",
    "Without VAT · the %s%% VAT is %s" to "بدون الضريبة · ضريبة %s%% تساوي %s",
    "After %s%% off · you save %s" to "بعد خصم %s%% · توفّر %s",
    "Rate" to "النسبة",
    "Copy" to "نسخ",
    "Copied" to "تم النسخ",
    "Put the result in" to "ضع الناتج مكان النص",
    "Done" to "تم",
    "Show the %s found" to "عرض %s",
    "Hide the list" to "إخفاء القائمة",
    "Tap a number to count it or leave it out." to "اضغط على رقم لإضافته أو استبعاده.",
    "a unit" to "وحدة",
    "a percentage" to "نسبة مئوية",
    "a date" to "تاريخ",
    "a time" to "وقت",
    "a phone number" to "رقم هاتف",
    "a version" to "رقم إصدار",
    "an order (1st)" to "ترتيب",
    "part of a word" to "جزء من كلمة",
    "a number, not an amount" to "رقم وليس مبلغًا",
    "a year" to "سنة",
    "already a total" to "مجموع موجود",
    "no currency" to "بلا عملة",
    "another currency" to "عملة أخرى",
    "what is left" to "المتبقي",
    "Use it anywhere" to "استخدمه في أي مكان",
    "Select text in any app, then tap Add up in the menu." to
        "حدّد نصًا في أي تطبيق، ثم اضغط «اجمع» في القائمة.",
    "Share text or a screenshot to KBros Teller." to
        "شارك نصًا أو لقطة شاشة مع KBros Teller.",
    "Copy text, swipe down and tap Add up copied." to
        "انسخ النص، ثم اسحب للأسفل واضغط «اجمع المنسوخ».",
    "Add the quick button" to "أضف الزر السريع",
    "Edit the quick settings and drag Add up copied in." to
        "عدّل الإعدادات السريعة واسحب «اجمع المنسوخ» إليها.",
    "Only amounts count: with a currency, just the money. Units, dates, times, phone numbers, percentages and Total lines are left out." to
        "تُحسب المبالغ فقط: عند وجود عملة تُحسب النقود وحدها، وتُستبعد الوحدات والتواريخ والأوقات وأرقام الهواتف والنسب المئوية وأسطر المجموع.",
    "Runs on your phone. Nothing is sent anywhere." to
        "يعمل على هاتفك، ولا يُرسل أي شيء إلى أي مكان.",
    "Pictures: English and Arabic text." to "الصور: نص عربي وإنجليزي.",
    "Close" to "إغلاق",
    "part of a sum" to "جزء من عملية",
    "Percent" to "النسبة المئوية",
    "Undo" to "تراجع",
    "How big the first amount is compared with the second." to
        "كم يساوي المبلغ الأول مقارنةً بالثاني.",
    "How much it went up or down from the first amount to the last." to
        "كم زاد أو نقص من المبلغ الأول إلى الأخير.",
    "This % of the total. It is taken from the text, or type your own." to
        "هذه النسبة من المجموع، تؤخذ من النص أو اكتب نسبتك.",
    "Settings" to "الإعدادات",
    "Language" to "اللغة",
    "Appearance" to "المظهر",
    "Same as the phone" to "مثل الهاتف",
    "Light" to "فاتح",
    "Dark" to "داكن",
    "Defaults" to "القيم الافتراضية",
    "VAT rate" to "نسبة الضريبة",
    "Discount rate" to "نسبة الخصم",
    "Quick button" to "الزر السريع",
    "Adds Add up copied to the quick settings you swipe down." to
        "يضيف «اجمع المنسوخ» إلى الإعدادات السريعة التي تسحبها للأسفل.",
    "About" to "حول التطبيق",
    "Tip: select text in any app and tap Add up." to
        "نصيحة: حدّد نصًا في أي تطبيق واضغط «اجمع».",
    "Back" to "رجوع",
    "Version %s" to "الإصدار %s",
    "Read from a picture: check the numbers in the text." to
        "قُرئ من صورة: تحقّق من الأرقام في النص.",
    "% of" to "نسبة من",
    "What %" to "كم بالمئة",
    "Change" to "التغيّر",
    "%s%% of %s = %s" to "%s%% من %s = %s",
    "%s is %s%% of %s" to "%s تساوي %s%% من %s",
    "From %s to %s: %s%%" to "من %s إلى %s: %s%%",
    "Needs two amounts: the first and the second are compared." to
        "تحتاج مبلغين: يُقارن الأول بالثاني.",
    "Calculator" to "الآلة الحاسبة",
    "Tap the result to send it to the calculator" to
        "اضغط الناتج لإرساله إلى الآلة الحاسبة",
    "This looks like a word problem I can't work out for sure, so I won't guess." to
        "يبدو أنها مسألة لا أستطيع حلّها بثقة، لذلك لن أخمّن.",
    "Tick the numbers below to add them yourself." to
        "اختر الأرقام أدناه لجمعها بنفسك.",
    "Equation" to "المعادلة",
    "In & out" to "الداخل والخارج",
    "Worked out as written" to "محسوبة كما هي مكتوبة",
    "Left · in %s, out %s" to "المتبقي · الداخل %s، والخارج %s",
)
