/*
 * Builds the Compose screens for five money calculators (loan repayment, end-of-service gratuity,
 * charity due, an amount written in words, and a best-buy comparison), plus a dropdown picker and
 * a muted hint text that they share. Each screen keeps its inputs as strings in remembered state
 * and parses them to BigDecimal on every recomposition. It hands the numbers to a core calculator
 * that returns result rows, and passes those rows to ResultList along with a prompt string.
 * Because results are worked out from state during composition, editing any field refreshes the
 * output with no separate trigger.
 */
package ae.aldelor.ui

import ae.aldelor.core.AmountWords
import ae.aldelor.core.BestBuy
import ae.aldelor.core.Charity
import ae.aldelor.core.Gratuity
import ae.aldelor.core.Loan
import ae.aldelor.core.Num
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.math.BigDecimal

/** Parses a numeric field; null when it is not a number. */
internal fun parse(s: String): BigDecimal? = Num.parse(s)

/** Small explanatory text in the muted colour. */
@Composable
fun Hint(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * A single-line dropdown picker opened by tapping the field itself. Optional [headers]
 * (keyed by index into [items]) render section titles above the matching option.
 */
@Composable
fun <T> MenuField(
    label: String,
    current: String,
    items: List<Pair<T, String>>,
    onPick: (T) -> Unit,
    modifier: Modifier = Modifier,
    headers: Map<Int, String> = emptyMap(),
) {
    // Held with remember rather than rememberSaveable, so an open menu is closed again after a
    // configuration change.
    var open by remember { mutableStateOf(false) }
    // Anchoring at TopStart inside the Box makes the DropdownMenu open from the field's own
    // corner.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        OutlinedButton(
            onClick = { open = true },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
        ) {
            // weight(1f) gives the label column all the width the arrow icon leaves, which pushes
            // the icon to the trailing edge.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(
                    label,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    current,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                )
            }
            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
        }
        // Dismissing by tapping outside or pressing back only closes the menu and never calls
        // onPick.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // A header keyed by index i is drawn directly above item i. Keys outside the item
            // range never show.
            items.forEachIndexed { i, it ->
                val (value, itemLabel) = it
                // A section title above the matching option.
                headers[i]?.let { header ->
                    Text(
                        header.uppercase(),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 2.dp),
                    )
                }
                // The shown text comes from the caller's current value, so it changes only when
                // onPick updates the caller's state.
                DropdownMenuItem(text = { Text(itemLabel) }, onClick = {
                    onPick(value)
                    open = false
                })
            }
        }
    }
}

/** Loan repayment. */
@Composable
fun LoansScreen() {
    val tint = Tints.loan
    // rememberSaveable keeps the typed strings across configuration changes.
    var amount by rememberSaveable { mutableStateOf(loansAmountDefault()) }
    var rate by rememberSaveable { mutableStateOf(loansRateDefault()) }
    var years by rememberSaveable { mutableStateOf(loansYearsDefault()) }
    var months by rememberSaveable { mutableStateOf(loansExtraDefault()) }
    var method by rememberSaveable { mutableStateOf(loansKindDefault()) }

    // Months in total. Text that does not parse as an integer counts as 0, so years "2" and months
    // "6" give 30, and years "" with months "6" gives 6.
    val n = (years.toIntOrNull() ?: 0) * 12 + (months.toIntOrNull() ?: 0)
    val p = parse(amount)
    val r = parse(rate)
    // A rate or amount that does not parse yields no rows. A term of zero still goes to Loan.rows.
    val rows = if (p != null && r != null) Loan.rows(p, r, n, method) else emptyList()

    KhPage(Screen.LOANS.title, Screen.LOANS.subtitle, tint) {
        KhCard(title = "Loan", tint = tint) {
            loanInputs(
                amount = amount, onAmount = { amount = it },
                rate = rate, onRate = { rate = it },
                years = years, onYears = { years = it },
                months = months, onMonths = { months = it },
                method = method, onMethod = { method = it },
            )
        }
        ResultList(rows, tint,
            when {
                // This branch wins whenever the term is under one month, even if amount and rate
                // are also blank. For example, years "0" with blank months gives n = 0.
                n < 1 -> "Set how long the loan runs."
                else -> "Enter the amount and the rate."
            })
    }
}

/** UAE end-of-service gratuity (private sector). */
@Composable
fun GratuityScreen(settings: AppSettings) {
    val tint = Tints.gratuity
    // Preloaded with a three-year span ending today.
    val today = settings.today
    // Starting one day after today minus three years makes the inclusive span exactly three years.
    // These dates use plain remember, so they return to the defaults after a configuration change,
    // unlike basic pay and unpaid days. They are also taken from settings.today only once.
    val joined = remember { mutableStateOf(today.minusYears(3).plusDays(1)) }
    val asOf = remember { mutableStateOf(today) }
    // These holders are handed to GratuityFieldsContent, which edits them. This screen only reads
    // their value.
    val basic = rememberSaveable { gratuityBasicDefault() }
    val unpaidRaw = rememberSaveable { gratuityUnpaidDefault() }
    val basicV = parse(basic.value)
    val rows = if (basicV != null)
        // Unpaid leave days that are blank or not whole numbers count as 0.
        Gratuity.rows(joined.value, asOf.value, basicV, unpaidRaw.value.toIntOrNull() ?: 0) else emptyList()

    KhPage(Screen.GRATUITY.title, Screen.GRATUITY.subtitle, tint) {
        KhCard(title = "Service", tint = tint) {
            GratuityFieldsContent(today, tint, basic, unpaidRaw, joined, asOf)
        }
        // Chooses the ordering message when the last day is before the first. Any other case gets
        // the salary prompt.
        ResultList(rows, tint,
            when { asOf.value < joined.value -> "The last day comes before the first."
                   else -> "Enter the basic salary." })
        Hint("UAE Labour Law (Federal Decree-Law 33 of 2021, Article 51), private sector: after " +
             "one full year, 21 days' basic pay for each of the first five years and 30 days' for " +
             "each year after, part-years in proportion, at most two years' pay. A day's pay is the " +
             "monthly basic ÷ 30. Unpaid leave doesn't count as service.")
    }
}

/**
 * Charity due on what you own less your debts, at the entered rate and threshold.
 * The gold value is worked out here from grams × price.
 */
@Composable
fun CharityScreen() {
    val tint = Tints.charity
    val cash = rememberSaveable { charityCashDefault() }
    val investments = rememberSaveable { charitySavingsDefault() }
    val receivables = rememberSaveable { charityOtherDefault() }
    val goldGrams = rememberSaveable { charityGoldGramsDefault() }
    val goldPrice = rememberSaveable { charityGoldPriceDefault() }
    val debts = rememberSaveable { charityDebtsDefault() }
    val rate = rememberSaveable { charityRateDefault() }
    val nisabRaw = rememberSaveable { charityThresholdDefault() }

    // The gold value is grams × price; a blank field counts as zero.
    val gold = (parse(goldGrams.value) ?: BigDecimal.ZERO) * (parse(goldPrice.value) ?: BigDecimal.ZERO)

    // A blank field adds zero. For example, 10 grams at a price of 250 puts 2500 in the gold slot.
    val assets = listOf(
        parse(cash.value) ?: BigDecimal.ZERO,
        parse(investments.value) ?: BigDecimal.ZERO,
        gold,                                        // worked out above, not typed
        parse(receivables.value) ?: BigDecimal.ZERO,
    )
    // The threshold is passed as null when blank, unlike debts and rate, which fall back to zero.
    val rows = Charity.rows(assets, parse(debts.value) ?: BigDecimal.ZERO,
        parse(rate.value) ?: BigDecimal.ZERO, parse(nisabRaw.value))

    KhPage(Screen.CHARITY.title, Screen.CHARITY.subtitle, tint) {
        KhCard(title = "What you own", tint = tint) {
            // CharityContent returns a function that is applied to the card's content receiver
            // through (this). Gold goes in as the computed value, not as editable state.
            CharityContent(cash, investments, receivables, gold, debts, goldGrams, goldPrice)(this)
        }
        KhCard(title = "Rate and threshold", tint = tint) {
            // goldPrice is the same holder the first card edits, so a change in either card shows
            // in both.
            CharityFieldsContent(rate, nisabRaw, goldPrice)
        }
        ResultList(rows, tint, "Enter what you own.")
    }
}

/** Writes an amount out in words, in English and Arabic. */
@Composable
fun AmountWordsScreen() {
    val tint = Tints.words
    val ctx = LocalContext.current
    val amountText = rememberSaveable { AmountWordsAmountTextInit() }
    val code = rememberSaveable { AmountWordsCodeInit() }
    val cheque = rememberSaveable { AmountWordsChequeInit() }

    // An unknown code falls back to the first currency in the list.
    val money = AmountWords.currencies.firstOrNull { it.code == code.value } ?: AmountWords.currencies[0]
    // Cheque wording applies only to currencies.
    val chequeMode = cheque.value && money.kind == AmountWords.Kind.CURRENCY

    // When the amount does not parse, both en and ar are null, and the screen shows the hint card
    // instead of the results.
    val amount = parse(amountText.value)
    val en = amount?.let { AmountWords.english(it, money, chequeMode) }
    val ar = amount?.let { AmountWords.arabic(it, money, chequeMode) }

    // One grouped list, with a header where each named group starts.
    val options = mutableListOf<Pair<String, String>>()
    // The option list and its header map are rebuilt on every recomposition. The map is keyed by
    // each option's index, which is the form MenuField expects.
    val headers = mutableMapOf<Int, String>()
    AmountWords.groups.forEach { group ->
        val items = AmountWords.currencies.filter { it.group == group }
        // The header is recorded before the group's items are added, so options.size is the index
        // of the group's first item. For example, an unnamed group of three followed by a named
        // group puts that header at index 3. A group with an empty name gets no header.
        if (group.isNotEmpty()) headers[options.size] = group
        items.forEach { options.add(it.code to it.label) }
    }

    KhPage(Screen.WORDS.title, Screen.WORDS.subtitle, tint) {
        KhCard(title = "Amount", tint = tint) {
            AmountWordsFieldsContent(
                amountText, money, options, code, headers,
                isMoney = money.kind == AmountWords.Kind.CURRENCY,
                cheque = cheque,
            )(this)
        }
        if (en != null && ar != null) {
            // The boolean marks the Arabic card as right-to-left.
            listOf(Triple("English", en, false), Triple("Arabic", ar, true)).forEach { (title, text, rtl) ->
                KhCard(title = title, tint = tint) { AmountWordsResultContent(rtl, text, ctx)(this) }
            }
        } else {
            KhCard(title = "Result", tint = tint) { AmountWordsHintContent(amount)(this) }
        }
    }
}

/** Best buy (price per size with quantity and ply). */
@Composable
fun BestBuyScreen() {
    val tint = Tints.bestbuy
    // Plain remember keeps the list only while composed, so after a configuration change it
    // returns to the two preset rows.
    val offers = remember { mutableStateListOf(OfferRow("18", "1.5"), OfferRow("23", "2")) }

    // A blank price or size becomes zero, while blank packs, each and ply become one.
    val rows = BestBuy.rows(
        offers.map {
            BestBuy.Offer(
                price = parse(it.price) ?: BigDecimal.ZERO,
                size = parse(it.size) ?: BigDecimal.ZERO,
                measure = it.measure,
                packs = parse(it.packs) ?: BigDecimal.ONE,
                each = parse(it.each) ?: BigDecimal.ONE,
                ply = parse(it.ply) ?: BigDecimal.ONE,
            )
        }
    )

    KhPage(Screen.BESTBUY.title, Screen.BESTBUY.subtitle, tint) {
        // The index gives the card its number and lets OfferRowContent edit or remove its own row
        // in the shared list.
        offers.forEachIndexed { i, row ->
            KhCard(title = "Offer ${i + 1}", tint = tint) {
                OfferRowContent(row, offers, i)(this)
            }
        }
        // Offers are capped at six by hiding the add button, and AddOfferAction builds the click
        // handler that appends a row.
        if (offers.size < 6) OutlinedButton(onClick = AddOfferAction(offers)) { BtnLabel("Add offer", Icons.Default.Add) }
        Hint("Each offer is brought to the price per kilogram, per litre, per piece or per 100 " +
             "sheets, so different pack sizes compare fairly. Break a pack down as far as it says: " +
             "6 packs × 4 rolls × 200 sheets, 3-ply.")
        ResultList(rows, tint, "Enter at least two offers with a price and a size.")
    }
}
