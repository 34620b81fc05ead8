/*
 * Draws the converter in two modes, units and currency, both keeping their typed values in one
 * ConverterFields remembered for the screen. Each pick is written to the store as it is made,
 * under its own setting key, so the mode, unit kind and currencies come back on the next visit.
 * The currency card shows the cached rate table at once, then refreshes it for the from currency
 * and shows the reason when the table could not be fetched. Results are recomputed from the parsed
 * amount on every recomposition; an amount that does not parse gives an empty result and a problem
 * line.
 */
package ae.aldelor.ui

import ae.aldelor.core.Num
import ae.aldelor.core.RateResult
import ae.aldelor.core.RateService
import ae.aldelor.core.RateTable
import ae.aldelor.core.Store
import ae.aldelor.core.UnitConvert
import ae.aldelor.core.UnitKind
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/** More → Converter: units of ten kinds, and currencies at the latest rates with their age shown. */
@Composable
fun ConverterScreen(store: Store) {
    val tint = Tints.converter
    // Built once from the store and shared by both cards, so typed values stay when the mode
    // changes.
    val fields = remember { ConverterFields(store) }
    KhPage(Screen.CONVERTER.title, Screen.CONVERTER.subtitle, tint) {
        Pills(ConverterMode.entries.map { it to it.label }, fields.mode, tint) {
            fields.mode = it
            store.setSetting("tab.converter", it.id)
        }
        when (fields.mode) {
            ConverterMode.UNITS -> UnitsCard(fields, store, tint)
            ConverterMode.CURRENCY -> CurrencyCard(fields, store, tint)
        }
    }
}

@Composable
private fun UnitsCard(fields: ConverterFields, store: Store, tint: Color) {
    KhCard(tint = tint) {
        Pills(UnitKind.entries.map { it to it.title }, fields.kind, tint) {
            fields.kind = it
            store.setSetting("converter.kind", it.name)
        }
        val kind = fields.kind
        // Units are read for the current kind, so after a kind change both from and to belong to
        // that kind.
        val from = fields.fromUnit(kind)
        val to = fields.toUnit(kind)
        val choices = kind.units.map { it.id to "${it.displayName} (${it.symbol})" }
        NumberField("Amount", fields.amount, onChange = { fields.amount = it }, suffix = from.symbol)
        MenuField("From", "${from.displayName} (${from.symbol})", choices, onPick = { fields.choose(kind, from = it) })
        MenuField("To", "${to.displayName} (${to.symbol})", choices, onPick = { fields.choose(kind, to = it) })
        // The ids are passed crosswise: the old to becomes from and the old from becomes to.
        SwapButton("Swap units") { fields.choose(kind, to.id, from.id) }
        val value = Num.parse(fields.amount)
        // No conversion is tried when the amount does not parse; the result stays empty and the
        // line below asks for a number.
        val result = value?.let { UnitConvert.convert(it, from, to, kind) }
        AnswerField("Result", result?.let { "${Num.string(it)} ${to.symbol}" } ?: "")
        if (value == null) Problem("Enter a number to convert.")
    }
}

@Composable
private fun CurrencyCard(fields: ConverterFields, store: Store, tint: Color) {
    val service = remember { RateService(store) }
    val from = fields.payFrom
    val to = fields.payTo
    // The saved table shows at once; the refresh replaces it, or leaves it with the reason it could not.
    var table by remember(from) { mutableStateOf<RateTable?>(service.cached(from)) }
    // table, message and loading are all keyed on from, so a new from currency starts over with
    // its own cached table, no message and the loading line.
    var message by remember(from) { mutableStateOf<String?>(null) }
    var loading by remember(from) { mutableStateOf(true) }
    // Runs once for each from currency, and a new from cancels the running refresh. Changing only
    // to keeps the table already loaded.
    LaunchedEffect(from) {
        val outcome = service.refresh(from)
        // A table from the refresh replaces the shown one; when the refresh brings no table, the
        // cached one stays.
        outcome.tableOrNull?.let { table = it }
        // Fetched clears the message; Cached and Failed carry a reason that is shown at the bottom
        // of the card.
        message = when (outcome) {
            is RateResult.Fetched -> null
            is RateResult.Cached -> outcome.message
            is RateResult.Failed -> outcome.message
        }
        loading = false
    }
    KhCard(tint = tint) {
        // from and to are added so both menus list them even before a table loads or when the
        // table lacks them. Being a set, a code is never listed twice, and sorting keeps the order
        // stable.
        val codes = ((table?.rates?.keys ?: emptySet()) + from + to).sorted().map { it to it }
        NumberField("Amount", fields.money, onChange = { fields.money = it }, suffix = from)
        MenuField("From", from, codes, onPick = {
            fields.payFrom = it
            store.setSetting("converter.currency.from", it)
        })
        MenuField("To", to, codes, onPick = {
            fields.payTo = it
            store.setSetting("converter.currency.to", it)
        })
        // Both states and both settings swap. Because from changes, the states keyed on it reset
        // and a new refresh starts.
        SwapButton("Swap currencies") {
            fields.payFrom = to
            fields.payTo = from
            store.setSetting("converter.currency.from", to)
            store.setSetting("converter.currency.to", from)
        }
        val amount = Num.parse(fields.money)
        val rates = table
        // convert gives null when the table has no rate between the two codes, which leaves the
        // result empty.
        val converted = if (amount != null && rates != null) rates.convert(amount, from, to) else null
        AnswerField("Result", converted?.let { "${Num.money(it)} $to" } ?: "")
        when {
            amount == null -> Problem("Enter an amount to convert.")
            // Shown only when a table exists but gives no rate for to; with no table, the loading
            // line or the message covers it.
            rates != null && converted == null -> Problem("There is no rate for $to.")
        }
        if (rates != null) {
            // The one-unit line uses the same convert, so it appears only when a conversion is
            // possible.
            rates.convert(java.math.BigDecimal.ONE, from, to)?.let { Text("1 $from = ${Num.string(it)} $to") }
            // The rate's age is always shown, with a warning once it is over a day old.
            Text("Rates updated ${rates.ageDescription}", style = MaterialTheme.typography.bodySmall)
            if (rates.isStale()) Problem("These rates are more than a day old.")
        } else if (loading) {
            Text("Getting the latest rates…", style = MaterialTheme.typography.bodySmall)
        }
        message?.let { Problem(it) }
    }
}

/** A line that says what is wrong, in the error colour. */
@Composable
private fun Problem(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
}
