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
private fun parse(s: String): BigDecimal? = Num.parse(s)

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
    var open by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        OutlinedButton(
            onClick = { open = true },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
        ) {
            // The weight lets the label column take the free width and keeps the arrow at the end.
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
        // Tapping outside closes the menu without picking.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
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
                // The pick is reported before the menu closes.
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
    var amount by rememberSaveable { mutableStateOf(loansAmountDefault()) }
    var rate by rememberSaveable { mutableStateOf(loansRateDefault()) }
    var years by rememberSaveable { mutableStateOf(loansYearsDefault()) }
    var months by rememberSaveable { mutableStateOf(loansExtraDefault()) }
    var method by rememberSaveable { mutableStateOf(loansKindDefault()) }

    // Total term in months; a blank or non-numeric part counts as zero, so 2 years and 6 months
    // gives 30, and 6 months alone gives 6.
    val n = (years.toIntOrNull() ?: 0) * 12 + (months.toIntOrNull() ?: 0)
    val p = parse(amount)
    val r = parse(rate)
    // The schedule is built only when both amount and rate parse; otherwise the list stays empty.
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
                // The term is checked first, so a missing term is named even when amount and rate
                // are also missing.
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
    // Starting one day after the date three years back makes the span from joined to today,
    // counting both ends, exactly three years. These use remember rather than rememberSaveable, so
    // both dates go back to these defaults when the activity is recreated.
    var joined by remember { mutableStateOf(today.minusYears(3).plusDays(1)) }
    var asOf by remember { mutableStateOf(today) }
    var basic by rememberSaveable { mutableStateOf(gratuityBasicDefault()) }
    var unpaidRaw by rememberSaveable { mutableStateOf(gratuityUnpaidDefault()) }
    val basicV = parse(basic)
    val rows = if (basicV != null)
        // A blank or non-numeric unpaid-leave field counts as zero days.
        Gratuity.rows(joined, asOf, basicV, unpaidRaw.toIntOrNull() ?: 0) else emptyList()

    KhPage(Screen.GRATUITY.title, Screen.GRATUITY.subtitle, tint) {
        KhCard(title = "Service", tint = tint) {
            gratuityInputs(
                joined = joined, onJoined = { joined = it },
                asOf = asOf, onAsOf = { asOf = it },
                basic = basic, onBasic = { basic = it },
                unpaidRaw = unpaidRaw, onUnpaid = { unpaidRaw = it },
            )
        }
        ResultList(rows, tint,
            when { asOf < joined -> "The last day comes before the first."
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
    var cash by rememberSaveable { mutableStateOf(charityCashDefault()) }
    var investments by rememberSaveable { mutableStateOf(charitySavingsDefault()) }
    var receivables by rememberSaveable { mutableStateOf(charityOtherDefault()) }
    var goldGrams by rememberSaveable { mutableStateOf(charityGoldGramsDefault()) }
    var goldPrice by rememberSaveable { mutableStateOf(charityGoldPriceDefault()) }
    var debts by rememberSaveable { mutableStateOf(charityDebtsDefault()) }
    var rate by rememberSaveable { mutableStateOf(charityRateDefault()) }
    var nisabRaw by rememberSaveable { mutableStateOf(charityThresholdDefault()) }

    // The gold value is grams × price; a blank field counts as zero.
    val gold = (parse(goldGrams) ?: BigDecimal.ZERO) * (parse(goldPrice) ?: BigDecimal.ZERO)

    // Blank entries count as zero, so one empty field still lets the others be totalled.
    val assets = listOf(
        parse(cash) ?: BigDecimal.ZERO,
        parse(investments) ?: BigDecimal.ZERO,
        gold,                                        // worked out above, not typed
        parse(receivables) ?: BigDecimal.ZERO,
    )
    // Unlike the other fields, a blank threshold is passed on as null rather than zero.
    val rows = Charity.rows(assets, parse(debts) ?: BigDecimal.ZERO,
        parse(rate) ?: BigDecimal.ZERO, parse(nisabRaw))

    KhPage(Screen.CHARITY.title, Screen.CHARITY.subtitle, tint) {
        KhCard(title = "What you own", tint = tint) {
            charityOwnInputs(
                cash = cash, onCash = { cash = it },
                investments = investments, onInvestments = { investments = it },
                receivables = receivables, onReceivables = { receivables = it },
                gold = gold,
                debts = debts, onDebts = { debts = it },
                goldGrams = goldGrams, onGoldGrams = { goldGrams = it },
                goldPrice = goldPrice, onGoldPrice = { goldPrice = it },
            )
        }
        KhCard(title = "Rate and threshold", tint = tint) {
            charityRateInputs(
                rate = rate, onRate = { rate = it },
                nisabRaw = nisabRaw, onNisab = { nisabRaw = it },
                goldPrice = goldPrice,
            )
        }
        ResultList(rows, tint, "Enter what you own.")
    }
}

/** Writes an amount out in words, in English and Arabic. */
@Composable
fun AmountWordsScreen() {
    val tint = Tints.words
    val ctx = LocalContext.current
    var amountText by rememberSaveable { mutableStateOf(wordsAmountDefault()) }
    var code by rememberSaveable { mutableStateOf(wordsCodeDefault()) }
    var cheque by rememberSaveable { mutableStateOf(false) }

    // An unknown code falls back to the first currency, so the currency list must not be empty.
    val money = AmountWords.currencies.firstOrNull { it.code == code } ?: AmountWords.currencies[0]
    // Cheque wording applies only to currencies.
    val chequeMode = cheque && money.kind == AmountWords.Kind.CURRENCY

    val amount = parse(amountText)
    // Both stay null when the amount doesn't parse, and then the single Result card is shown
    // instead.
    val en = amount?.let { AmountWords.english(it, money, chequeMode) }
    val ar = amount?.let { AmountWords.arabic(it, money, chequeMode) }

    // One grouped list, with a header where each named group starts.
    val options = mutableListOf<Pair<String, String>>()
    // Each header is keyed by the index the group's first option will take. For example, groups ""
    // with 2 items and "Gulf" with 3 give one header, at index 2. An unnamed group gets no header.
    val headers = mutableMapOf<Int, String>()
    AmountWords.groups.forEach { group ->
        val items = AmountWords.currencies.filter { it.group == group }
        if (group.isNotEmpty()) headers[options.size] = group
        items.forEach { options.add(it.code to it.label) }
    }

    KhPage(Screen.WORDS.title, Screen.WORDS.subtitle, tint) {
        KhCard(title = "Amount", tint = tint) {
            amountInputs(
                amountText = amountText,
                onAmountText = { amountText = it },
                money = money,
                options = options,
                onPick = { code = it },
                headers = headers,
                isCurrency = money.kind == AmountWords.Kind.CURRENCY,
                cheque = cheque,
                onCheque = { cheque = it },
            )
        }
        if (en != null && ar != null) {
            // Only the Arabic line is laid out right to left.
            listOf(Triple("English", en, false), Triple("Arabic", ar, true)).forEach { (title, text, rtl) ->
                KhCard(title = title, tint = tint) { amountWordsLine(rtl, text, ctx) }
            }
        } else {
            KhCard(title = "Result", tint = tint) { amountResult(amount) }
        }
    }
}

/** Best buy (price per size with quantity and ply). */
@Composable
fun BestBuyScreen() {
    val tint = Tints.bestbuy
    // Starts with two filled-in offers, since a comparison needs at least two. This uses remember,
    // so edits are lost when the activity is recreated.
    val offers = remember { mutableStateListOf(OfferRow("18", "1.5"), OfferRow("23", "2")) }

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
        offers.forEachIndexed { i, row ->
            KhCard(title = "Offer ${i + 1}", tint = tint) {
                offerEditor(row, offers, i)
            }
        }
        // At most six offers; the button disappears once there are six.
        if (offers.size < 6) OutlinedButton(onClick = { addOffer(offers) }) { BtnLabel("Add offer", Icons.Default.Add) }
        Hint("Each offer is brought to the price per kilogram, per litre, per piece or per 100 " +
             "sheets, so different pack sizes compare fairly. Break a pack down as far as it says: " +
             "6 packs × 4 rolls × 200 sheets, 3-ply.")
        ResultList(rows, tint, "Enter at least two offers with a price and a size.")
    }
}
