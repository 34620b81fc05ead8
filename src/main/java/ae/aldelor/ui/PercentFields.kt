package ae.aldelor.ui

import ae.aldelor.core.Num
import ae.aldelor.core.PercentMath
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Editable input state for the percent screens, kept in one holder. */
internal class PercentFields {
    // Compare
    var compareA by mutableStateOf("50")
    /**
     * Numbers are kept as the typed text, so a half-typed entry stays as entered.
     */
    var compareB by mutableStateOf("75")
    // Solve
    var solveTarget by mutableStateOf(PercentMath.SolveTarget.RESULT)
    /**
     * Defaults agree: 15% of 200 is 30, whichever target is solved.
     */
    var solvePercent by mutableStateOf("15")
    var solveValue by mutableStateOf("200")
    var solveResult by mutableStateOf("30")
    /** What [PercentMath.solve] gives for the target from the other fields; null when they don't allow it. */
    val solveAnswer get() = PercentMath.solve(solveTarget, Num.parse(solvePercent), Num.parse(solveValue), Num.parse(solveResult))
    // Change
    var changeValue by mutableStateOf("1200")
    var changePercent by mutableStateOf("12.5")
    var chain by mutableStateOf("")
    // Price
    var listPrice by mutableStateOf("250")
    var discounts by mutableStateOf("20")
    var taxOnNet by mutableStateOf(true)
    var taxAmount by mutableStateOf("1000")
    var taxRate by mutableStateOf("5")
    // Tip & split
    var bill by mutableStateOf("480")
    var tipRate by mutableStateOf("10")
    var people by mutableStateOf(4)
    var rounding by mutableStateOf(PercentMath.SplitRounding.EXACT)
    // Margin / markup
    var marginMode by mutableStateOf(MarginMode.BOTH)
    /**
     * Cost 80 and price 100 give a 20% margin on price and a 25% markup on cost.
     */
    var cost by mutableStateOf("80")
    var sellingPrice by mutableStateOf("100")
    var marginTarget by mutableStateOf("35")
    // Growth
    var growthStart by mutableStateOf("250000")
    var growthEnd by mutableStateOf("410000")
    var periods by mutableStateOf("5")
    // Percent error
    var expected by mutableStateOf("200")
    /**
     * 196.5 against 200 is 1.75% off, inside the limit of 2.
     */
    var measured by mutableStateOf("196.5")
    var useTolerance by mutableStateOf(true)
    var toleranceLimit by mutableStateOf("2")
}
