/*
 * Runs a four-function calculator screen around one remembered Calculator, which Compose cannot
 * observe directly. Every key press, paste, tape load and tape clear changes the calculator and
 * then increments a version counter, and each remember(version) block re-reads the display,
 * expression, error flag, memory flag and tape from it. The readout, keypad and function row are
 * forced left to right, while the Copy, Paste and Save buttons, the one-line message and the tape
 * follow the page direction. The clipboard goes through Clip, history goes through
 * Store.addHistory, and keys are sized to fill four columns down to a 64 dp floor.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator
import ae.aldelor.core.HistoryEntry
import ae.aldelor.core.ResultRow
import ae.aldelor.core.Store
import ae.aldelor.core.plainText
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The largest answer size, in sp. */
private const val READOUT_MAX_SP = 54f

/**
 * Entry point for the screen; store is used only to save the current result to history.
 */
@Composable
fun CalculatorScreen(store: Store) {
    val context = LocalContext.current
    // Lives for as long as this composable stays in the composition; it is a plain object, so its
    // changes reach the UI only through version.
    val calc = remember { Calculator() }
    // The change signal: any code that mutates calc must also do version++, or the display, memory
    // marker and tape keep showing the previous state.
    var version by remember { mutableIntStateOf(0) }
    // flash is null while no message is showing; the hint line below falls back to its default
    // text in that case.
    val (flash, showFlash) = rememberFlash()

    // Read the version so these recompose when a key is pressed.
    val display = remember(version) { calc.display }
    val expression = remember(version) { calc.expression }
    val isError = remember(version) { calc.hasError }
    val memory = remember(version) { calc.hasMemory }
    // toList takes a snapshot, so the list handed to TapeCard and used by Copy tape stays fixed
    // until the next version bump, even if calc.tape changes.
    val tape = remember(version) { calc.tape.toList() }

    val tint = Tints.calculator
    // Shared by every keypad key: the key's action runs on calc first, then version++ triggers the
    // re-read.
    fun press(key: Key) { key.press(calc); version++ }
    // Reads calc.display directly; it matches the remembered display because both change only
    // together with version.
    fun copyDisplay() { Clip.text(context, calc.display); showFlash("Copied") }
    fun pasteNumber() {
        val text = Clip.read(context)
        // Bumps version only when paste accepts the text; an empty clipboard and text with no
        // number both show the same message.
        if (text != null && calc.paste(text)) { version++; showFlash("Pasted") }
        else showFlash("The clipboard has no number in it")
    }
    // Saves the current display as a headline ResultRow. The title is the first tape entry's
    // expression, or the screen title when the tape is empty, and addHistory's Boolean chooses the
    // message.
    fun save() = showFlash(
        if (store.addHistory(HistoryEntry(
                module = Screen.CALCULATOR.name.lowercase(),
                title = calc.tape.firstOrNull()?.expression ?: Screen.CALCULATOR.title,
                summary = "Result: ${calc.display}",
                detail = listOf(ResultRow("Result", calc.display, weight = ResultRow.Weight.HEADLINE)).plainText()))) "Saved to history"
        else "Could not save"
    )

    // Everything below goes in page order; only the provider block forces LTR.
    KhPage(title = Screen.CALCULATOR.title, subtitle = Screen.CALCULATOR.subtitle, tint = tint) {
        // The readout and the keys stay left to right in every language.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The display, then the keys. The spacing between them follows the
            // same rule as the keypad's own gap.
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // Must match the four columns and the 8 dp gap that Keypad uses, so the space
                // between readout and keypad equals the gap between keys.
                val gap = 8.dp
                val columns = 4
                // Keys never shrink below the minimum; past it the gap gives way.
                val minKey = 64.dp
                // For example, at 360 dp this is (360 − 24) / 4 = 84 dp, so the key is 84 dp and
                // the gap stays 8 dp.
                val fitWidth = (maxWidth - gap * (columns - 1)) / columns
                val key = if (fitWidth < minKey) minKey else fitWidth
                // At 270 dp, fitWidth is 61.5 dp, so the key is held at 64 dp and the gap becomes
                // (270 − 256) / 3 ≈ 4.67 dp. At 240 dp the result is negative and is clamped to 0
                // dp.
                val gapDp =
                    if (key > fitWidth) ((maxWidth - key * columns) / (columns - 1)).coerceAtLeast(0.dp)
                    else gap
                // The spacing only separates Readout from Keypad; the keypad sets its own row and
                // key spacing.
                Column(
                    verticalArrangement = Arrangement.spacedBy(gapDp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Tap copies the display and a long press saves it, using the same handlers as
                    // the Copy and Save buttons.
                    Readout(
                        expression = expression,
                        display = display,
                        isError = isError,
                        hasMemory = memory,
                        tint = tint,
                        onTap = ::copyDisplay,
                        onHold = ::save,
                    )
                    // The layout list is rebuilt on each recomposition; it holds no state of its
                    // own.
                    Keypad(keypadLayout(), tint, ::press)
                }
            }

            // Rebuilt with the current memory flag, so MC and MR become enabled as soon as a
            // memory key stores a value. The lambda does the same mutate-then-bump as press.
            FunctionRow(functionKeys(memory)) { it.press(calc); version++ }
        }

        // Actions + feedback in plain colour, off the keys, out of LTR.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // All three buttons share width equally through weight(1f), whatever their label
            // length.
            ActionButton("Copy", Modifier.weight(1f)) { copyDisplay() }
            ActionButton("Paste", Modifier.weight(1f), onClick = ::pasteNumber)
            ActionButton("Save", Modifier.weight(1f), onClick = ::save)
        }
        // Shows the latest flash message in the tint colour, or the hint in the muted colour when
        // there is none; it is limited to one ellipsized line.
        Text(
            text = flash ?: "Tap the readout to copy it, hold it to save to history.",
            modifier = Modifier.heightIn(min = 18.dp),
            style = MaterialTheme.typography.labelSmall,
            color = if (flash != null) tint else MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // Sits outside the LTR provider, so the tape card follows the page direction. onLoad puts
        // a past result back into the calculator and bumps version. Copy tape joins the remembered
        // snapshot as "expression = result" lines and counts them, for example "Copied 1 line" or
        // "Copied 3 lines".
        TapeCard(
            entries = tape,
            tint = tint,
            onLoad = { calc.load(it.result) ; version++ ; showFlash("Using ${it.resultText}") },
            onCopyLine = { Clip.text(context, it.resultText); showFlash("Copied ${it.resultText}") },
            onCopyAll = {
                Clip.text(context, tape.joinToString("\n") { "${it.expression} = ${it.resultText}" })
                showFlash("Copied ${tape.size} ${if (tape.size == 1) "line" else "lines"}")
            },
            onClear = { calc.clearTape(); version++ },
        )
    }
}

// --- Keypad ----------------------------------------------------------------

private fun keypadLayout(): List<List<Key>> = listOf(
    // The usual calculator grid, 7-8-9 on top, in the same order in every language.
    listOf(
        Key("", KeyKind.UTILITY, Icons.AutoMirrored.Filled.Backspace, "Delete the last digit") { it.backspace() },
        Key("AC", KeyKind.UTILITY, description = "Clear everything and start again") { it.clearAll() },
        Key("%", KeyKind.UTILITY, description = "Percent") { it.percent() },
        Key(Calculator.Operation.DIVIDE.symbol, KeyKind.OPERATOR, description = "Divide") { it.operation(Calculator.Operation.DIVIDE) },
    ),
    listOf(
        Key("7", KeyKind.DIGIT) { it.digit(7) }, Key("8", KeyKind.DIGIT) { it.digit(8) }, Key("9", KeyKind.DIGIT) { it.digit(9) },
        Key(Calculator.Operation.MULTIPLY.symbol, KeyKind.OPERATOR, description = "Multiply") { it.operation(Calculator.Operation.MULTIPLY) },
    ),
    listOf(
        Key("4", KeyKind.DIGIT) { it.digit(4) }, Key("5", KeyKind.DIGIT) { it.digit(5) }, Key("6", KeyKind.DIGIT) { it.digit(6) },
        Key(Calculator.Operation.SUBTRACT.symbol, KeyKind.OPERATOR, description = "Subtract") { it.operation(Calculator.Operation.SUBTRACT) },
    ),
    listOf(
        Key("1", KeyKind.DIGIT) { it.digit(1) }, Key("2", KeyKind.DIGIT) { it.digit(2) }, Key("3", KeyKind.DIGIT) { it.digit(3) },
        Key(Calculator.Operation.ADD.symbol, KeyKind.OPERATOR, description = "Add") { it.operation(Calculator.Operation.ADD) },
    ),
    listOf(
        Key("±", KeyKind.UTILITY, description = "Change the sign") { it.toggleSign() },
        Key("0", KeyKind.DIGIT) { it.digit(0) }, Key(".", KeyKind.DIGIT, description = "Decimal point") { it.decimalPoint() },
        Key("=", KeyKind.OPERATOR, description = "Equals") { it.equals() },
    ),
)

/**
 * The digit pad: four square keys to a row, sized so four fill the width but
 * never smaller than 64 dp. Once a key is held at that floor, the gap between
 * keys takes whatever room is left instead.
 */
@Composable
private fun Keypad(rows: List<List<Key>>, tint: Color, onKey: (Key) -> Unit) {
    // Repeats the screen's sizing in floats: the key is a quarter of the width left after three 8
    // dp gaps, but never under 64 dp.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Smallest key size.
        val floor = 64.dp
        val gap = 8.dp
        // The width that four keys share once the three gaps are taken out, not the width of a
        // single column.
        val fitCol = maxWidth - gap * 3f
        // At 300 dp the quarter is 69 dp and is kept; at 250 dp it is 56.5 dp and is raised to 64
        // dp.
        val key = (fitCol / 4f).coerceAtLeast(floor)
        // Only when the key is held at the floor does the gap change, so the
        // four keys still span the width (or the gap drops to zero).
        val keyGap =
            if (key > fitCol / 4f) ((maxWidth - key * 4f) / 3f).coerceAtLeast(0.dp)
            else gap

        // Keys start at the leading edge and read 7-8-9 from the left.
        Column(verticalArrangement = Arrangement.spacedBy(keyGap), horizontalAlignment = Alignment.Start) {
            // Assumes four keys per row, as keypadLayout provides; a longer row would overflow the
            // width these sizes were computed for.
            rows.forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(keyGap), verticalAlignment = Alignment.Top) {
                    // Every key gets the same diameter, so the grid stays square.
                    row.forEach { k -> KeyFace(k, key, tint) { onKey(k) } }
                }
            }
        }
    }
}

/** One round key; it shrinks a little while pressed. */
@Composable
private fun KeyFace(key: Key, diameter: Dp, tint: Color, onPress: () -> Unit) {
    // The same interaction source feeds clickable and collectIsPressedAsState, so the shrink
    // follows the real press state, including the press before release.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val scheme = MaterialTheme.colorScheme
    // The when has no else branch, so a new KeyKind needs a colour pair here. Only operators use
    // the screen tint, with white text on it.
    val (face, ink) = when (key.kind) {
        KeyKind.DIGIT -> scheme.surfaceVariant to scheme.onSurface
        KeyKind.UTILITY -> scheme.onSurface.copy(alpha = 0.16f) to scheme.onSurface
        KeyKind.OPERATOR -> tint to Color.White
    }
    // scale changes only the drawing, not the layout size, so neighbouring keys do not move while
    // one shrinks. clickable comes after clip, so the press ripple stays inside the circle.
    Box(
        modifier = Modifier.size(diameter).scale(if (pressed) 0.94f else 1f)
            .clip(CircleShape).background(face)
            .clickable(interaction, LocalIndication.current, onClickLabel = key.description, onClick = onPress),
        contentAlignment = Alignment.Center,
    ) {
        val icon = key.icon
        if (icon != null) {
            // The backspace key has an empty label and relies on this branch; its description
            // doubles as the icon's spoken text.
            Icon(icon, key.description, Modifier.size(diameter * 0.3f), tint = ink)
        } else {
            // The diameter's dp value is reused as sp, so an 84 dp key gets 31.92 sp text; because
            // sp follows the font scale, large font settings make the text grow relative to the
            // key.
            Text(key.label, fontSize = (diameter.value * 0.38f).sp, fontWeight = FontWeight.Normal, color = ink, maxLines = 1)
        }
    }
}

/** The memory keys and the quick maths that work on the number in the readout. */
private fun functionKeys(memory: Boolean): List<List<FunctionKey>> = listOf(
    listOf(
        FunctionKey("MC", "Clear the memory", enabled = memory) { it.memoryClear() },
        FunctionKey("M+", "Add the readout to the memory") { it.memoryAdd() },
        FunctionKey("M−", "Subtract the readout from the memory") { it.memorySubtract() },
        FunctionKey("MR", "Recall the memory", enabled = memory) { it.memoryRecall() },
    ),
    listOf(
        FunctionKey("√", "Square root") { it.squareRoot() },
        FunctionKey("x²", "Square") { it.square() },
        FunctionKey("1/x", "Reciprocal") { it.reciprocal() },
    ),
)

/**
 * The memory + quick-maths keys in a single row, which scrolls sideways when it
 * does not fit the width.
 */
@Composable
private fun FunctionRow(groups: List<List<FunctionKey>>, onKey: (FunctionKey) -> Unit) {
    // Scrolls sideways instead of wrapping, so its height stays at one pill even on narrow
    // screens.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The group break is a 6 dp step on top of the row rhythm, so memory
        // and quick maths read as two groups.
        groups.forEachIndexed { row, keys ->
            if (row > 0) Spacer(Modifier.width(6.dp))
            // Each pill reports its own key; the caller decides what running it means.
            keys.forEach { k -> FunctionPill(k) { onKey(k) } }
        }
    }
}

/**
 * One rounded pill at least Metrics.touch in each direction. A disabled key is dimmed, ignores
 * taps and is announced as disabled.
 */
@Composable
private fun FunctionPill(key: FunctionKey, onPress: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Box(
        modifier = Modifier.heightIn(min = Metrics.touch).widthIn(min = Metrics.touch)
            .clip(RoundedCornerShape(12.dp))
            .background(if (key.enabled) scheme.surfaceVariant else scheme.surfaceVariant.copy(alpha = 0.4f))
            .clickable(enabled = key.enabled, onClickLabel = key.description, onClick = onPress)
            .semantics { if (!key.enabled) disabled() }
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            key.label,
            color = if (key.enabled) scheme.onSurface else scheme.onSurface.copy(alpha = 0.38f),
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
        )
    }
}

// --- The readout -----------------------------------------------------------

/** How big the answer reads: shorter numbers are bigger, long ones still fit. */
private fun readoutSize(length: Int): TextUnit = when {
    // Thresholds count characters of the display string, including any sign and decimal point. For
    // example, 8 characters read at 54 sp, "123456789" at 46 sp and 13 characters at 38 sp.
    length <= 8 -> READOUT_MAX_SP.sp
    length <= 10 -> 46.sp
    length <= 13 -> 38.sp
    length <= 16 -> 31.sp
    else -> 25.sp
}

/**
 * The display: the expression above, the answer large.
 *
 * Tap copies the answer; hold saves it to history. The answer's box has a fixed
 * height, sized for the largest answer at the current font scale, so the keys
 * below do not move as the answer's size steps down.
 */
@Composable
private fun Readout(
    expression: String,
    display: String,
    isError: Boolean,
    hasMemory: Boolean,
    tint: Color,
    onTap: () -> Unit,
    onHold: () -> Unit,
) {
    // READOUT_MAX_SP (54) is the largest answer size, scaled with the font.
    val areaHeight = (LocalDensity.current.fontScale * READOUT_MAX_SP * 1.35f).dp
    // areaHeight is 54 × 1.35 = 72.9 dp at font scale 1 and about 94.8 dp at 1.3.
    // pointerInput(Unit) installs the gesture detector once and separates short taps from long
    // presses.
    Column(
        modifier = Modifier.fillMaxWidth()
            .pointerInput(Unit) { detectTapGestures(onTap = { onTap() }, onLongPress = { onHold() }) }
            .padding(horizontal = 6.dp),
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.Top,
    ) {
        // Memory marker on the leading side; the expression takes the remaining width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Appears only while the calculator reports a stored value, with spoken text in place
            // of the bare letter.
            if (hasMemory) {
                Text(
                    "M",
                    color = tint,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.semantics { contentDescription = "Something is in the memory" },
                )
                Spacer(Modifier.width(6.dp))
            }
            // A single space stands in for an empty expression, so the line keeps its height and
            // the answer box does not jump up.
            Text(
                text = expression.ifEmpty { " " },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f),
            )
        }
        // Fixed-height box holding the answer at the end edge, centred
        // vertically, so the layout does not reflow as the answer grows.
        Box(
            modifier = Modifier.fillMaxWidth().height(areaHeight),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // Shown in the down tint when the calculator is in an error state. A very long answer
            // is cut with an ellipsis even at the smallest step, 25 sp.
            Text(
                text = display,
                color = if (isError) Tints.down else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Light,
                fontSize = readoutSize(display.length),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
            )
        }
    }
}

/** Arithmetic reads left to right in every language. */
private fun TextStyle.arithmetic(): TextStyle = copy(textDirection = TextDirection.Ltr)

// --- Tape ------------------------------------------------------------------

/**
 * Every number this calculator has produced, newest first. Tap a line to bring
 * its result back into the readout.
 */
@Composable
private fun TapeCard(
    entries: List<Calculator.TapeEntry>,
    tint: Color,
    onLoad: (Calculator.TapeEntry) -> Unit,
    onCopyLine: (Calculator.TapeEntry) -> Unit,
    onCopyAll: () -> Unit,
    onClear: () -> Unit,
) {
    // The empty tape shows only a hint and no buttons; the list and the Copy tape and Clear tape
    // buttons appear once an entry exists.
    KhCard(title = "Tape", tint = tint) {
        if (entries.isEmpty()) {
            Text(
                "Completed calculations appear here, newest first. " +
                    "Tap one to bring its result back into the readout.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // Each line reads `expression   result`, left to right.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Each row is tappable as a whole to load the result; its minimum touch height
                // keeps short rows easy to hit.
                entries.forEachIndexed { index, entry ->
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .clickable(onClickLabel = "Use ${entry.resultText}") { onLoad(entry) }
                            .heightIn(min = Metrics.touch)
                            .padding(start = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // arithmetic() forces LTR text direction, which matters here because the
                        // tape lies outside the LTR provider. weight(1f) gives the expression the
                        // spare width, so the result keeps its full size and the expression is cut
                        // first.
                        Text(
                            text = entry.expression,
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium.arithmetic(),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Keeps the expression and the result apart when the expression fills its
                        // share.
                        Spacer(Modifier.width(8.dp))
                        // The result is drawn in the tint colour, and loading it shows the same
                        // resultText in the flash message.
                        Text(
                            text = entry.resultText,
                            color = tint,
                            style = MaterialTheme.typography.titleMedium.arithmetic(),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.End,
                        )
                        // Copies this one line; "Copy tape" copies them all.
                        IconButton(onClick = { onCopyLine(entry) }, modifier = Modifier.size(Metrics.touch)) {
                            // The button's own click is handled before the row's, so copying a
                            // line does not also load it.
                            Icon(Icons.Filled.ContentCopy, contentDescription = "Copy line")
                        }
                    }
                    // Dividers go only between entries, so the last row has none under it.
                    if (index < entries.size - 1) HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
                }
            }
            // Copy tape and Clear tape split the width equally, like the main action buttons.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                ActionButton("Copy tape", Modifier.weight(1f), onClick = onCopyAll)
                ActionButton("Clear tape", Modifier.weight(1f), onClick = onClear)
            }
        }
    }
}

// --- Actions and feedback --------------------------------------------------

@Composable
private fun ActionButton(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Reduced horizontal padding and one ellipsized line let three buttons share a narrow row
    // while each stays at least Metrics.touch tall.
    OutlinedButton(onClick = onClick, modifier = modifier.heightIn(min = Metrics.touch), contentPadding = PaddingValues(horizontal = 8.dp)) {
        Text(label, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
