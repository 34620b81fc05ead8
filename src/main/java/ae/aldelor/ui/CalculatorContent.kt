/*
 * Lays out the calculator card as a column holding the readout, the function row and the keypad,
 * and hands each one callbacks that act on the shared calc. After a key changes calc, the shared
 * version counter goes up so anything reading version recomposes. The readout's copy and save
 * callbacks leave version alone.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator
import ae.aldelor.core.Store

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Calculator card: the readout, the function row and the keypad.
 */
@Composable
internal fun CalculatorContent(
    expression: String,
    display: String,
    hasError: Boolean,
    hasMemory: Boolean,
    tint: Color,
    context: Context,
    calc: Calculator,
    showFlash: (String) -> Unit,
    store: Store,
    version: MutableIntState,
) {
    // Background and border share one rounded shape of Metrics.cardRadius, so the fill and the
    // half-transparent outline meet at the corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surface,
                RoundedCornerShape(Metrics.cardRadius),
            )
            .border(
                1.dp,
                MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
                RoundedCornerShape(Metrics.cardRadius),
            )
            .padding(horizontal = 10.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Copy and save only read calc and report through showFlash, so neither bumps version.
        Readout(
            expression = expression,
            display = display,
            hasError = hasError,
            hasMemory = hasMemory,
            tint = tint,
            onCopy = { copyDisplay(context, calc, showFlash) },
            onSaveToHistory = { saveToHistory(calc, store, showFlash) },
        )
        // Which function keys appear depends on hasMemory. Each press acts on calc first and bumps
        // version after, so the new state is in place before the count changes.
        FunctionRow(
            functions = functionKeys(hasMemory),
            onKey = { key -> key.press(calc); version.value++ },
        )
        // Keypad keys go through press, which is given version itself instead of having it bumped
        // here.
        Keypad(
            layout = keypadLayout(),
            sepColor = tint,
            onKey = { key -> press(calc, version, key) },
        )
    }
}
