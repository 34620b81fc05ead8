/*
 * Draws the card that solves P% of V = R for whichever one of the three is unknown. A pill row
 * sets solveTarget to one of the three targets. Each of the three rows is then drawn as one of two
 * things: an editable number field bound to its PercentFields string, or a read-only answer taken
 * from solveAnswer. A null answer is shown as a dash.
 */
package ae.aldelor.ui

import ae.aldelor.core.Num
import ae.aldelor.core.PercentMath
import androidx.compose.runtime.Composable

@Composable
internal fun SolveTool(f: PercentFields) {
    val target = f.solveTarget
    val answer = f.solveAnswer

    KhCard {
        Pills(
            options = listOf(
                PercentMath.SolveTarget.RESULT to "What is P% of V?",
                PercentMath.SolveTarget.PERCENT to "R is what % of V?",
                PercentMath.SolveTarget.VALUE to "R is P% of what?",
            ),
            selected = target,
            onSelect = { f.solveTarget = it },
            tint = Tints.percent,
        )

        InfoNote("P% of V = R. The greyed field is the one being solved for.")

        // Each field is either an input or the single answer slot. Exactly one is
        // "the answer" — the one that cannot be typed.
        if (target == PercentMath.SolveTarget.PERCENT) {
            // The percent answer is formatted with Num.percent with 6 as its second argument,
            // while V and R answers use Num.string.
            AnswerField("Percent (P)", answer?.let { Num.percent(it, 6) } ?: "—")
        } else {
            // The hidden field's text is kept while its row shows the answer, so it comes back
            // when the target changes again.
            NumberField("Percent (P)", f.solvePercent, { f.solvePercent = it }, suffix = "%")
        }

        if (target == PercentMath.SolveTarget.VALUE) {
            AnswerField("Value (V)", answer?.let { Num.string(it) } ?: "—")
        } else {
            NumberField("Value (V)", f.solveValue, { f.solveValue = it })
        }

        if (target == PercentMath.SolveTarget.RESULT) {
            AnswerField("Result (R)", answer?.let { Num.string(it) } ?: "—")
        } else {
            NumberField("Result (R)", f.solveResult, { f.solveResult = it })
        }
    }
}
