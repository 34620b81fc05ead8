package com.ixrivio.teller

import java.math.BigDecimal

object Problems {
    private val WORD: String = r.words
    private val parts = r.partWords
    private val qtyWords = r.quantityWords
    internal val boughtWord = Regex("(" + qtyWords.keys.joinToString("|") + ")\\s+of\\s+(\\p{L}+)", RegexOption.IGNORE_CASE)
    private val CURW: String = r.curW
    private val PREFIX: String = r.prefixClass
    private val UNUM: String = r.unum
    private val COINS: String = r.coins
    private val pieceWords: Set<String> = r.pieceWords.toSet()

    private val bought = Regex(r.bought, RegexOption.IGNORE_CASE)
    internal val groupBuy = Regex(r.groupBuy, RegexOption.IGNORE_CASE)
    internal val buyVerb = Regex(r.buyVerb, RegexOption.IGNORE_CASE or RegexOption.MULTILINE)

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
            // nounEnd covers the skipped whitespace and "of" too.
            if (m != null && !isMoneyWord(m.groupValues[1])) out[i] = a.copy(noun = m.groupValues[1], nounEnd = a.end + m.value.length)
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
    private class Dual(val index: Int, val end: Int, val bases: List<String>, val construct: Boolean = false)
    private fun dualNouns(t: String): List<Dual> {val pairs=Regex("(?<![\\p{L}])(\\p{L}{3,}(?:ين|ان))(?![\\p{L}])").findAll(t).map{Dual(it.range.first,it.range.last+1,listOf(it.groupValues[1]))}.toList()+Regex("(?<![\\p{L}])[وف]?(\\p{L}{2,})تي\\s+(\\p{L}{2,})").findAll(t).map{Dual(it.range.first,it.range.last+1,listOf(it.groupValues[1],it.groupValues[2]),true)};return pairs.sortedBy{it.index}}
    /**
     * An "ين" ending counts as two only when its base matches one of words.
     */
    private fun dualOf(word: String, words: List<String>): Int {val w=word.replace(Regex("^(?:بال|وال|لل|ال)"),"");if(w.endsWith("تين")&&w.length>4)return 2;if(w.endsWith("ين")&&w.length>4)for(other in words)if(alike(w.dropLast(2),other))return 2;return 1}

    /**
     * Patterns are tried in order and the first hit wins. Fixed money comes before "N word", so a
     * sum is never read as a count of items. Returns null when nothing matches.
     */
    private fun priceExpr(s: String, words: List<String> = emptyList(), ctx: String? = null): Price? {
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
}
