package ae.aldelor.core

import java.math.BigDecimal

/** Unit price — the item's price for one of a standard base unit (1 kg, 1 litre, 1 piece,
 *  100 sheets, 1 metre, 1 wash). A zero or negative price or size has none. */
object BestBuy {
    /**
     * A measurement family. Families are kept apart: units of the same family compare in their
     * base units; across families the question is not defined, so no comparison is made. A
     * metre is not a kilogram, however heavy a roll of it might look.
     */
    enum class Measure(
        val base: BigDecimal,    // one unit, in the family's base (g, ml, piece, sheet)
        val family: Int,         // 0 weight, 1 volume, 2 count, 3 sheets, 4 length, 5 wash
        val label: String,
        val singular: String,
    ) {
        G(BigDecimal.ONE, 0, "grams", "gram"),
        KG(1000.toBigDecimal(), 0, "kilograms", "kilogram"),
        ML(BigDecimal.ONE, 1, "millilitres", "millilitre"),
        L(1000.toBigDecimal(), 1, "litres", "litre"),
        PIECE(BigDecimal.ONE, 2, "pieces", "piece"),
        SHEET(BigDecimal.ONE, 3, "sheets", "sheet"),
        METRE(BigDecimal.ONE, 4, "metres", "metre"),
        WASH(BigDecimal.ONE, 5, "washes", "wash");

        /** The unit name at a given count. */
        fun name(amount: BigDecimal): String =
            if (amount.compareTo(BigDecimal.ONE) == 0) singular else label

        /**
         * List positions must match the family numbers 0 to 5. Any other family throws.
         */
        companion object {
            /** The "per ..." unit for a family, as a whole multiple of its base:
             *  kilogram, litre, piece, 100 sheets, metre, wash. */
            fun per(family: Int): Pair<BigDecimal, String> = listOf(
                1000.toBigDecimal() to "kilogram",
                1000.toBigDecimal() to "litre",
                BigDecimal.ONE to "piece",
                100.toBigDecimal() to "100 sheets",
                BigDecimal.ONE to "metre",
                BigDecimal.ONE to "wash",
            )[family]
        }
    }

    /**
     * One offer as it is fed to the calculation. [size] is the amount of one item in the
     * units of [measure].
     */
    class Offer(
        val price: BigDecimal,
        val size: BigDecimal,
        val measure: Measure,
        packs: BigDecimal = BigDecimal.ONE,
        each: BigDecimal = BigDecimal.ONE,
        ply: BigDecimal = BigDecimal.ONE,
    ) {
        /** Counts that are zero or negative fall back to one. */
        val packs: BigDecimal = if (packs.signum() <= 0) BigDecimal.ONE else packs
        val each: BigDecimal = if (each.signum() <= 0) BigDecimal.ONE else each
        val ply: BigDecimal = if (ply.signum() <= 0) BigDecimal.ONE else ply

        /**
         * Ply is not part of the total. It counts only in unitPrice with layers.
         */
        val total: BigDecimal get() = packs * each * size
    }

    fun unitPrice(o: Offer, layers: Boolean = false): BigDecimal? {
        // Unit price is meaningful only when both the price and the size are positive.
        if (o.price.signum() <= 0 || o.size.signum() <= 0) return null
        // Everything in base units: a litre is a thousand millilitres, a kilogram a thousand
        // grams. When asked to, every ply of a sheet counts as a layer of its own.
        val amount = o.total * o.measure.base * if (layers && o.measure == Measure.SHEET) o.ply else BigDecimal.ONE
        // Multiplying before dividing keeps the rounding to one step. For example, 10 for 2 kg
        // gives 10 × 1000 / 2000 = 5 per kilogram.
        return Num.divide(o.price * Measure.per(o.measure.family).first, amount)
    }

    /** The item as bought — its quantity, its packs, and how strong the sheet is. */
    fun describe(o: Offer): String {
        var text = Num.string(o.total) + " " + o.measure.name(o.total)
        // The size is always listed, so factors appear only when packs or each differ from one.
        // For example, 2 packs of 6 × 100 shows "2 × 6 × 100".
        val factors = listOf(o.packs, o.each).filter { it.compareTo(BigDecimal.ONE) != 0 } + o.size
        if (factors.size > 1)
            text += " · " + factors.joinToString(" × ") { Num.string(it) }
        if (o.measure == Measure.SHEET && o.ply.compareTo(BigDecimal.ONE) != 0)
            text += " · " + Num.string(o.ply) + "-ply"
        return text
    }

    private fun pct(x: BigDecimal): String = Num.string(Num.round(x, 1), 1)

    /**
     * The result rows: the best buy, the saving against the runner-up, and one row per priced
     * offer in the order given. Empty when fewer than two offers have a unit price.
     */
    fun rows(offers: List<Offer>): List<ResultRow> {
        val priced = offers.withIndex().filter { unitPrice(it.value) != null }
        if (priced.size < 2) return emptyList()
        val families = priced.map { it.value.measure.family }
        // Units of the same family compare in their base units; across families the question
        // is not defined, and the honest answer is to say so.
        if (families.toSet().size != 1)
            return listOf(ResultRow(
                "Can't compare", "Different kinds",
                "Compare like with like: weight with weight, volume with volume, pieces with pieces, sheets with sheets",
                ResultRow.Weight.HEADLINE
            ))
        // Sheets are measured by single-ply layers only when the offers differ in ply.
        val family = priced[0].value.measure.family
        // stripTrailingZeros makes a ply of 2 and 2.0 count as one value, since BigDecimal
        // equality depends on scale. Without it, equal plies would switch layer counting on.
        val useLayers = family == 3 && priced.map { it.value.ply.stripTrailingZeros() }.toSet().size > 1
        val per = if (useLayers) "100 single-ply sheets" else Measure.per(family).second
        val scored = priced
            .map { Triple(it.index, it.value, unitPrice(it.value, useLayers)!!) }
        // BigDecimal ordering uses compareTo, and the sort is stable, so on a tie the earlier
        // offer ranks as best.
        val ranked = scored.sortedBy { it.third }
        val best = ranked[0]
        val runnerUp = ranked[1]
        val out = mutableListOf<ResultRow>()

        // Offer numbers are positions in the full input list plus one, so offers without a unit
        // price still use up a number.
        val rivalName = "offer ${runnerUp.first + 1}"
        val rivalDetail = if (best.third.compareTo(runnerUp.third) == 0) "the same price as $rivalName"
        else "${pct(Num.divide((runnerUp.third - best.third) * HUNDRED, runnerUp.third)!!)}% cheaper than $rivalName"
        out.add(ResultRow("Best buy", "Offer ${best.first + 1}", rivalDetail, ResultRow.Weight.HEADLINE))

        // The saving: the runner-up priced for the same amount as the best offer holds.
        if (best.third < runnerUp.third) {
            // The amount must carry the same ply factor that unitPrice used, or the saving mixes
            // units. For example, the best is 2 L at 3 per litre and the runner-up 4 per litre:
            // 2000 / 1000 = 2, and 2 × 1 saves 2.
            val grams = best.second.total * best.second.measure.base *
                    (if (useLayers && best.second.measure == Measure.SHEET) best.second.ply else BigDecimal.ONE)
            val amount = Num.divide(grams, Measure.per(family).first)!!
            val saved = (runnerUp.third - best.third) * amount
            out.add(ResultRow("You save", Num.money(saved), "against $rivalName, for the same amount"))
        }

        for ((i, o, price) in scored) {
            var detail = Num.money(o.price) + " for " + describe(o)
            // The best offer and any offer tied with it get no percentage.
            if (price > best.third)
                detail += " · " + pct(Num.divide((price - best.third) * HUNDRED, best.third)!!) + "% more than the best"
            out.add(ResultRow("Offer ${i + 1}", Num.money(price) + " per " + per, detail,
                if (i == best.first) ResultRow.Weight.PRIMARY else ResultRow.Weight.DETAIL))
        }
        return out
    }
}
