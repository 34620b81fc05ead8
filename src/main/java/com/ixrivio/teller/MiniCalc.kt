package com.ixrivio.teller

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal

internal const val OPS = "+\u2212\u00d7\u00f7("

private val KEYS = listOf(
    listOf("C", "(", ")", "⌫"),
    listOf("7", "8", "9", "\u00f7"),
    listOf("4", "5", "6", "\u00d7"),
    listOf("1", "2", "3", "\u2212"),
    listOf("0", ".", "=", "+"),
)

/** The small calculator: the expression with its result, and the keys. */
@Composable
fun MiniCalc(expr: String, dark: Boolean, onExpr: (String) -> Unit, modifier: Modifier = Modifier) {
    val result = remember(expr) { Numbers.calc(expr) }
    // True after "=": the next figure starts a new expression.
    val fresh = rememberSaveable { mutableStateOf(false) }
    // Sums read left to right in either language.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            MiniCalcContent(dark, expr, result)()
            for (row in KEYS) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (k in row) {
                        val op = k in OPS || k == "="
                        Box(
                            Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(12.dp))
                                .background(if (k == "=") Brand.accent(dark) else Brand.soft(dark))
                                .clickable(onClick = MiniCalcKeyPress(k, expr, result, OPS, onExpr, fresh)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                k, fontSize = 18.sp, fontFamily = if (op) condensedBold else condensed,
                                color = if (k == "=") Color(0xFF15171A) else if (op) Brand.accent(dark) else Brand.ink(dark),
                            )
                        }
                    }
                }
            }
        }
    }
}

/** One key on the small calculator. */
fun miniCalcPress(
    expr: String, result: BigDecimal?, ops: String, onExpr: (String) -> Unit,
    fresh: MutableState<Boolean>, key: String,
) {
    val after = fresh.value
    fresh.value = false
    when {
        key == "C" -> onExpr("")
        key == "⌫" -> onExpr(expr.dropLast(1))
        key == "=" -> if (result != null) {
            onExpr(Numbers.calcFormat(result).replace(",", ""))
            fresh.value = true
        }
        key in ops && key != "(" -> when {
            // An operator after another one takes its place; "−" may start a negative figure.
            expr.isEmpty() -> if (key == "\u2212") onExpr(key)
            expr.last() in ops && expr.last() != '(' -> onExpr(expr.dropLast(1) + key)
            expr.last() == '(' -> if (key == "\u2212") onExpr(expr + key)
            else -> onExpr(expr + key)
        }
        // A figure or a bracket typed after a result starts a new expression.
        after -> onExpr(key)
        else -> onExpr(expr + key)
    }
}
