/*
 * Shows the percentage tools, with one tool chosen at a time through pills. The tool's input
 * widgets write into a single PercentFields object. On every composition percentRows reads those
 * fields, parses them with Num.parse and hands them to the matching PercentMath calculation.
 * Whenever an input the tool needs is missing or does not parse, it returns an empty list, so the
 * result list falls back to its prompt.
 */
package ae.aldelor.ui

import ae.aldelor.core.Num
import ae.aldelor.core.PercentMath
import ae.aldelor.core.ResultRow
import ae.aldelor.core.Store
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.math.BigDecimal

/** The percentage tools: the tool pills, the chosen tool's inputs and its result rows. */
@Composable
fun PercentScreen(store: Store) {
    val tint = Tints.percent
    // The same fields object lives across recompositions, so switching tools keeps what was typed
    // into the other tools.
    val f = remember { PercentFields() }
    // The chosen tool is kept under "tab.percent", so it comes back after a restart.
    val tool = remember { mutableStateOf(PercentTool.from(store.setting("tab.percent") ?: "")) }
    val onTool = remember { PercentToolSelected(store, tool) }
    // The rows are recomputed on each composition rather than remembered, so they always match the
    // current fields.
    val rows = percentRows(tool.value, f)

    KhPage(Screen.PERCENT.title, Screen.PERCENT.subtitle, tint) {
        Pills(PercentTool.entries.map { it to it.label }, tool.value, tint, onTool)
        when (tool.value) {
            PercentTool.COMPARE -> KhCard { CompareToolContent(f)(this) }
            PercentTool.SOLVE -> SolveTool(f)
            // This tool has two cards: a single change, and a chain of changes applied to the same
            // value.
            PercentTool.CHANGE -> {
                KhCard { ChangeToolValueContent(f)(this) }
                KhCard { ChangeToolChainContent(f)(this) }
            }
            PercentTool.DISCOUNT -> KhCard { DiscountToolContent(f)(this) }
            PercentTool.TAX -> TaxTool(f)
            PercentTool.TIP -> KhCard { with(TipToolContent(f)) { Content() } }
            PercentTool.MARGIN -> KhCard { MarginToolContent(f)(this) }
            PercentTool.GROWTH -> KhCard { GrowthToolContent(f)(this) }
            PercentTool.TOLERANCE -> KhCard { with(ToleranceToolContent(f)) { Content() } }
        }
        ResultList(rows, tint, "Enter numbers to see the result.")
    }
}

/** A list such as "20, 10": every part a number, at least one; null otherwise. */
private fun percentList(text: String): List<BigDecimal>? {
    // Splits on commas or semicolons and drops blank pieces. For example, "20, ;10" gives 20 and
    // 10, while "20, x" gives null because x does not parse.
    val parts = text.split(',', ';').map { it.trim() }.filter { it.isNotEmpty() }.map { Num.parse(it) }
    // Text that is empty or only separators has no parts, and so also gives null.
    return if (parts.isEmpty() || parts.any { it == null }) null else parts.filterNotNull()
}

/** The chosen tool's result rows from the fields; empty while an input it needs is missing. */
internal fun percentRows(tool: PercentTool, f: PercentFields): List<ResultRow> {
    val p = Num::parse
    return when (tool) {
        PercentTool.COMPARE -> {
            val a = p(f.compareA); val b = p(f.compareB)
            if (a != null && b != null) PercentMath.Relationship(a, b).rows else emptyList()
        }
        PercentTool.SOLVE -> {
            // The solved answer fills whichever field is the target, and the other two are parsed.
            // For example, with target RESULT the percent and value come from their fields and the
            // result is the answer.
            val answer = f.solveAnswer ?: return emptyList()
            val percent = if (f.solveTarget == PercentMath.SolveTarget.PERCENT) answer else p(f.solvePercent)
            val value = if (f.solveTarget == PercentMath.SolveTarget.VALUE) answer else p(f.solveValue)
            val result = if (f.solveTarget == PercentMath.SolveTarget.RESULT) answer else p(f.solveResult)
            if (percent == null || value == null || result == null) emptyList()
            else listOf(ResultRow("${Num.percent(percent, 6)} of ${Num.string(value)}", Num.string(result), weight = ResultRow.Weight.HEADLINE))
        }
        PercentTool.CHANGE -> {
            val value = p(f.changeValue) ?: return emptyList()
            // The single change is optional: a value with only a valid chain still shows the
            // compound rows, and a value alone shows nothing.
            val change = p(f.changePercent)?.let { PercentMath.change(value, it).rows } ?: emptyList()
            change + (percentList(f.chain)?.let { PercentMath.compound(value, it).rows } ?: emptyList())
        }
        PercentTool.DISCOUNT -> {
            val price = p(f.listPrice); val list = percentList(f.discounts)
            if (price != null && list != null) PercentMath.discount(price, list).rows else emptyList()
        }
        PercentTool.TAX -> {
            val amount = p(f.taxAmount); val rate = p(f.taxRate)
            if (amount == null || rate == null) emptyList()
            else if (f.taxOnNet) PercentMath.taxFromNet(amount, rate).rows
            else PercentMath.taxFromGross(amount, rate)?.rows ?: emptyList()
        }
        PercentTool.TIP -> {
            val bill = p(f.bill); val rate = p(f.tipRate)
            if (bill != null && rate != null) PercentMath.tip(bill, rate, f.people, f.rounding).rows else emptyList()
        }
        PercentTool.MARGIN -> {
            val cost = p(f.cost) ?: return emptyList()
            // With BOTH the typed selling price is used. The target modes derive the price from
            // the cost and the margin or markup target, and a missing target ends in an empty
            // list.
            val price = when (f.marginMode) {
                MarginMode.BOTH -> p(f.sellingPrice)
                MarginMode.TARGET_MARGIN -> p(f.marginTarget)?.let { PercentMath.priceForMargin(cost, it) }
                MarginMode.TARGET_MARKUP -> p(f.marginTarget)?.let { PercentMath.priceForMarkup(cost, it) }
            } ?: return emptyList()
            // The price row is added only when the price was computed, since with BOTH the user
            // typed it.
            val priceRow = if (f.marginMode == MarginMode.BOTH) emptyList()
            else listOf(ResultRow("Selling price", Num.money(price), weight = ResultRow.Weight.HEADLINE))
            priceRow + PercentMath.margin(cost, price).rows
        }
        PercentTool.GROWTH -> {
            val start = p(f.growthStart); val end = p(f.growthEnd); val periods = p(f.periods)
            if (start != null && end != null && periods != null) PercentMath.growth(start, end, periods).rows else emptyList()
        }
        PercentTool.TOLERANCE -> {
            val expected = p(f.expected); val measured = p(f.measured)
            if (expected == null || measured == null) emptyList()
            else PercentMath.tolerance(expected, measured, if (f.useTolerance) p(f.toleranceLimit) else null).rows
        }
    }
}
