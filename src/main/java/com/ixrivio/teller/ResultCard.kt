/*
 * ResultCard chooses one figure to show for a Reading. A worked word-problem answer comes first,
 * then an equation's result, and otherwise the chosen tool is applied to reading.counted. The
 * chosen tool, people count, VAT mode, percent kind and typed rates are remembered state owned by
 * the card; the VAT and discount rates start from the "settings" shared preferences. Ticking a
 * listed number only calls onChange with reading.toggled(i), so the caller must hand back a new
 * Reading for the card to recompute. The figure and the put-in pill pass Numbers.plain of the
 * value to onAppendToCalc.
 */
package com.ixrivio.teller

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import java.math.BigDecimal

/**
 * The reading of the text: its result with the tools (total, average, highest, lowest,
 * difference, split, VAT, discount, percent), Copy, Put the result in, and the list of the
 * numbers found, each ticked in or out.
 */
@Composable
fun ResultCard(reading: Reading, dark: Boolean, onChange: (Reading) -> Unit, onAppendToCalc: (String) -> Unit) {
    val ctx = LocalContext.current
    // The preferences are only read here, for the starting rates. A rate typed on the card is not
    // written back to them.
    val sp = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)
    // values feeds every tool, and n decides between the empty-text captions and the tools.
    val values = reading.counted
    val n = values.size
    val cur = currencyLabel(reading.currency)
    // The count is worded as amounts when the reading has a currency, and as numbers otherwise.
    val phrase = if (reading.currency != null) amountsPhrase(n) else numbersPhrase(n)
    // null means no tool has been picked yet; the tool choice further down then falls back to the
    // first tool.
    var chosen by remember { mutableStateOf<String?>(null) }
    // The init objects are called once per card through remember; they set the starting people
    // count, VAT mode and percent kind.
    val people = remember { ResultCardPeopleInit() }
    val vatAdd = remember { ResultCardVatAddInit() }
    // Rates are kept as the typed strings so the rate field shows exactly what was typed; rate()
    // turns them into numbers only when used.
    var vatRate by remember { mutableStateOf(sp.getString("vat", "5")!!) }
    var discountRate by remember { mutableStateOf(sp.getString("discount", "10")!!) }
    val pctKind = remember { ResultCardPctKindInit() }
    // This state is keyed on reading.percent, so a reading with a different percent resets the
    // typed rate to that percent in plain form, or to empty when it has none.
    var pctRate by remember(reading.percent) { mutableStateOf(reading.percent?.let { Numbers.plain(it) } ?: "") }
    var showList by remember { mutableStateOf(false) }
    var copied by remember { mutableStateOf(false) }
    // When copied turns true, the effect waits 1.5 s and clears it. Another tap while it is still
    // true does not change the key, so the first timer keeps running.
    LaunchedEffect(copied) { if (copied) { delay(1500); copied = false } }

    // The total is also used in the Split, VAT, Discount and Percent captions, not only by the
    // Total tool.
    val total = Numbers.total(values)
    // Any rate that is not a number, including an empty field, counts as zero rather than
    // throwing.
    fun rate(s: String) = s.toBigDecimalOrNull() ?: BigDecimal.ZERO
    val f = Numbers::format
    // In & out is listed only when the reading has flow, and it is listed first, so it becomes the
    // default tool for such readings.
    val tools = buildList {
        if (reading.hasFlow) add("In & out")
        addAll(listOf("Total", "Average", "Highest", "Lowest", "Difference", "Split", "VAT", "Discount", "Percent"))
    }
    // If the chosen tool is no longer offered, it falls back to the first one. For example, In &
    // out was picked, then a new reading has no flow, so Total is shown.
    val tool = chosen?.takeIf { it in tools } ?: tools.first()
    // The figure shown, what it is, and whether it is a percentage rather than an amount.
    var value: BigDecimal? = null
    var caption = ""
    var label: String? = null
    var percent = false
    // The tools row and its controls appear only when there is no answer, no equation and at least
    // one counted value.
    val problem = reading.problemTotal
    val toolsShown = problem == null && reading.equation == null && n > 0
    // The order of the branches sets the priority: a problem answer beats an equation, which beats
    // the empty case, which beats the tools.
    when {
        problem != null -> { label = T("Answer"); value = problem; caption = reading.working ?: "" }
        reading.equation != null -> { label = T("Equation"); value = reading.equation; caption = T("Worked out as written") }
        // With no items at all the caption says there are no numbers. When items exist but none is
        // counted, it says there are no amounts.
        n == 0 -> caption = if (reading.items.isEmpty()) T("No numbers here.") else T("No amounts here.")
        else -> when (tool) {
            "In & out" -> {
                // Example: 500 in and 120 out gives 380 left.
                value = reading.moneyIn - reading.moneyOut
                caption = T("Left · in %s, out %s", f(reading.moneyIn), f(reading.moneyOut))
            }
            "Average" -> { value = Numbers.average(values); caption = T("Average of %s", phrase) }
            "Highest" -> { value = Numbers.highest(values); caption = T("Highest of %s", phrase) }
            "Lowest" -> { value = Numbers.lowest(values); caption = T("Lowest of %s", phrase) }
            "Difference" -> { value = Numbers.difference(values); caption = T("The first amount minus the others") }
            "Split" -> { value = Numbers.split(values, people.value); caption = T("Each person pays · total %s", f(total)) }
            "VAT" -> if (vatAdd.value) {
                // The VAT part in the caption is read back as the result minus the total.
                val v = Numbers.addVat(values, rate(vatRate)); value = v
                caption = T("With %s%% VAT · VAT %s", vatRate, f(v - total))
            } else {
                val v = Numbers.withoutVat(values, rate(vatRate)); value = v
                // Here the VAT part is the total minus the VAT-free result.
                caption = T("Without VAT · the %s%% VAT is %s", vatRate, f(total - v))
            }
            "Discount" -> {
                val v = Numbers.discounted(values, rate(discountRate)); value = v
                // The saving shown is the total minus the discounted result.
                caption = T("After %s%% off · you save %s", discountRate, f(total - v))
            }
            "Percent" -> when {
                // Percent-of is checked before the two-amount rule, so it works with a single
                // amount; the other two kinds need at least two.
                pctKind.value == "of" -> {
                    val v = Numbers.percentOf(total, rate(pctRate)); value = v
                    // An empty rate is shown as 0, matching rate(), which treats empty as zero.
                    caption = T("%s%% of %s = %s", pctRate.ifEmpty { "0" }, f(total), f(v))
                }
                // With fewer than two amounts, value stays null, so no figure and no Copy row
                // appear; only this caption does.
                n < 2 -> caption = T("Needs two amounts: the first and the second are compared.")
                pctKind.value == "what" -> {
                    // The caption is set only when whatPercent returns a value. percent = true
                    // makes the figure end in % instead of the currency.
                    value = Numbers.whatPercent(values[0], values[1]); percent = true
                    value?.let { caption = T("%s is %s%% of %s", f(values[0]), f(it), f(values[1])) }
                }
                else -> {
                    // Change compares the first and the last amounts, so with three amounts the
                    // middle one is ignored.
                    value = Numbers.change(values.first(), values.last()); percent = true
                    value?.let { caption = T("From %s to %s: %s%%", f(values.first()), f(values.last()), ResultCardSigned(it)) }
                }
            }
            else -> { value = total; caption = T("Total of %s", phrase) }
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // An unsolved reading gets this note above everything else; its list is also forced open
        // further down.
        if (reading.unsolved) {
            Text(T("This looks like a word problem I can't work out for sure, so I won't guess."),
                color = Brand.ink(dark), fontSize = 14.sp, fontFamily = montserrat, lineHeight = 20.sp)
            Text(T("Tick the numbers below to add them yourself."),
                color = Brand.muted(dark), fontSize = 12.sp, fontFamily = montserrat)
        }
        if (toolsShown) {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each pill selects its tool, and the pill of the tool now in use is drawn
                // prominent.
                for (t in tools) Pill(T(t), t == tool, dark) { chosen = t }
            }
        }
        // label is set only for an answer or an equation, so tool results show no heading.
        label?.let { Text(it, color = Brand.muted(dark), fontSize = 13.sp, fontFamily = montserrat) }
        // A read-only copy of value is taken so it can be used as non-null inside the click
        // lambdas below.
        val shown = value
        if (shown != null) {
            // Answers are formatted with Problems.answer and everything else with Numbers.format.
            // A percentage gets %; otherwise the currency label, when present, is added after a
            // space.
            val figure = (if (problem != null) Problems.answer(shown) else f(shown)) +
                (if (percent) "%" else if (cur.isNotEmpty()) " $cur" else "")
            // Tapping the figure puts it in the calculator, like the button below.
            Text(figure, color = Brand.ink(dark), fontSize = 32.sp, fontFamily = montserrat,
                fontWeight = FontWeight.ExtraBold, modifier = Modifier.clickable { onAppendToCalc(Numbers.plain(shown)) })
        }
        if (caption.isNotEmpty()) {
            Text(caption, color = Brand.muted(dark), fontSize = 13.sp, fontFamily = montserrat, lineHeight = 19.sp)
        }
        // Only Split, VAT, Discount and Percent have controls; the other tools show nothing here.
        if (toolsShown) when (tool) {
            "Split" -> Row(verticalAlignment = Alignment.CenterVertically) {
                // Minus is disabled at one person, so the count never drops below 1. Plus has no
                // upper limit.
                RoundIcon("−", dark, enabled = people.value > 1) { people.value = people.value - 1 }
                Text(peoplePhrase(people.value), color = Brand.ink(dark), fontSize = 15.sp, fontFamily = montserrat,
                    modifier = Modifier.padding(horizontal = 12.dp))
                RoundIcon("+", dark) { people.value = people.value + 1 }
            }
            "VAT" -> {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Pill(T("Add VAT"), vatAdd.value, dark) { vatAdd.value = true }
                    Pill(T("VAT included"), !vatAdd.value, dark) { vatAdd.value = false }
                }
                // The typed rate replaces vatRate and recomputes the result on the next
                // composition.
                RateRow(T("Rate"), vatRate, dark) { vatRate = it }
            }
            "Discount" -> RateRow(T("Rate"), discountRate, dark) { discountRate = it }
            "Percent" -> {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Pill(T("% of"), pctKind.value == "of", dark) { pctKind.value = "of" }
                    Pill(T("What %"), pctKind.value == "what", dark) { pctKind.value = "what" }
                    Pill(T("Change"), pctKind.value == "change", dark) { pctKind.value = "change" }
                }
                // Any kind other than of or what, including change, gets the up-or-down
                // explanation.
                when (pctKind.value) {
                    "of" -> {
                        RateRow(T("Rate"), pctRate, dark) { pctRate = it }
                        Text(T("This % of the total. It is taken from the text, or type your own."),
                            color = Brand.muted(dark), fontSize = 12.sp, fontFamily = montserrat)
                    }
                    "what" -> Text(T("How big the first amount is compared with the second."),
                        color = Brand.muted(dark), fontSize = 12.sp, fontFamily = montserrat)
                    else -> Text(T("How much it went up or down from the first amount to the last."),
                        color = Brand.muted(dark), fontSize = 12.sp, fontFamily = montserrat)
                }
            }
        }
        // Copy and put-in appear only when there is a figure to act on.
        if (shown != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Pill(if (copied) T("Copied") else T("Copy"), false, dark) {
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clipboard receives the plain number, without the currency or % added to
                    // the displayed figure.
                    cm.setPrimaryClip(ClipData.newPlainText("result", Numbers.plain(shown)))
                    copied = true
                }
                Pill(T("Put the result in"), false, dark) { onAppendToCalc(Numbers.plain(shown)) }
            }
        }
        if (reading.items.isNotEmpty()) {
            // An unsolved reading forces the list open and hides its toggle, since the note above
            // asks the user to tick numbers.
            val open = showList || reading.unsolved
            if (!reading.unsolved) {
                Text(if (open) T("Hide the list") else T("Show the %s found", numbersPhrase(reading.items.size)),
                    color = Brand.accent(dark), fontSize = 14.sp, fontFamily = montserrat, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { showList = !showList })
            }
            if (open) {
                Text(T("Tap a number to count it or leave it out."), color = Brand.muted(dark), fontSize = 12.sp,
                    fontFamily = montserrat)
                // Tapping a row only asks the caller for the reading with item i toggled; the card
                // holds no copy of the ticks.
                reading.items.forEachIndexed { i, item ->
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Brand.soft(dark))
                        .clickable { onChange(reading.toggled(i)) }.padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(if (item.on) "✓" else "○", color = if (item.on) Brand.accent(dark) else Brand.muted(dark),
                            fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(24.dp))
                        Column(Modifier.weight(1f)) {
                            val c = currencyLabel(item.currency)
                            Text(item.written + if (c.isNotEmpty()) " · $c" else "", color = Brand.ink(dark),
                                fontSize = 14.sp, fontFamily = montserrat)
                            // The skip reason is shown only while the item is left out. A skipped
                            // item ticked back in shows its explain text instead, if it has one.
                            val why = item.skip?.takeIf { !item.on }?.let { reason(it) } ?: item.explain
                            if (why != null) Text(why, color = Brand.muted(dark), fontSize = 12.sp, fontFamily = montserrat)
                        }
                        Text(f(item.value), color = Brand.ink(dark), fontSize = 14.sp, fontFamily = montserrat,
                            fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
