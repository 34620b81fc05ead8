/*
 * Reads the bundled lexicon.tsv once, when the object is first used, and exposes its rows as word
 * lists, number-word maps and single text entries. The first column of each row names its category
 * and the remaining columns are its fields. Every public property is built from those grouped rows
 * during initialisation.
 */
package com.ixrivio.teller

object Lexicon {
    // Parsed once from the bundled lexicon.tsv, grouped by the first column of each row.
    private val rows: Map<String, List<List<String>>> = run {
        // Either !! throws during object initialisation if the class loader or the resource is
        // absent.
        val tsv = Lexicon::class.java.classLoader!!.getResource("lexicon.tsv")!!
            .readBytes().toString(Charsets.UTF_8)
        // Empty lines are dropped, so a row "coin\tx\ty" is filed under "coin" as [x, y].
        tsv.split('\n').filter { it.isNotEmpty() }.map { it.split('\t') }
            .groupBy({ it[0] }, { it.drop(1) })
    }

    /**
     * Currency rows need four fields, and the fourth counts as true only when it is exactly "1".
     */
    val currencies: List<CurrencyWord> =
        rows["currency"]!!.map { CurrencyWord(it[0], it[1], it[2], it[3] == "1") }

    val subunits: List<Pair<String, String>> = rows["coin"]!!.map { it[0] to it[1] }

    /**
     * For a missing category, list, nums and strs return empty results, while text throws if
     * "text" or key k is absent.
     */
    private fun list(k: String) = rows[k].orEmpty().map { it[0] }
    private fun nums(k: String) = rows[k].orEmpty().associate { it[0] to it[1].toDouble() }
    private fun strs(k: String) = rows[k].orEmpty().associate { it[0] to it[1] }
    private fun text(k: String) = rows["text"]!!.first { it[0] == k }[1]

    // Money and currency word lists.
    val moneyAr: List<String> = list("moneyAr")
    val moneyEn: List<String> = list("moneyEn")
    val curWords: List<String> = list("curWords")
    val subWords: List<String> = list("subWords")
    val prefixWords: List<String> = list("prefixWords")
    /**
     * Building a set from the list drops duplicate entries.
     */
    val moneySet: Set<String> = list("moneySet").toSet()

    // Number words.
    val arNumbers: Map<String, Double> = nums("arNumbers")
    val arTimes: Map<String, Double> = nums("arTimes")
    val enNumbers: Map<String, Double> = nums("enNumbers")
    val enTimes: Map<String, Double> = nums("enTimes")
    val arNumberWords: List<String> = list("arNumberWords")
    val arTimesWords: List<String> = list("arTimesWords")
    val enNumberWords: List<String> = list("enNumberWords")
    /**
     * Unlike the word lists, this is one raw string taken from the "text" rows.
     */
    val arTeenWords: String = text("arTeenWords")
    val arTeenStarts: Map<String, Double> = nums("arTeenStarts")
    val arTeenStartWords: List<String> = list("arTeenStartWords")

    // Arabic count and dual forms, and the "one money" words.
    val arCountWords: Map<String, Double> = nums("arCountWords")
    val arDuals: String = text("arDuals")
    val arDualsT: String = text("arDualsT")
    val arOneMoney: String = text("arOneMoney")
    val enOneMoney: String = text("enOneMoney")

    // Labels per language.
    val labelsAr: Map<String, String> = strs("labelsAr")
    val labelsEn: Map<String, String> = strs("labelsEn")
}
