package ae.aldelor.ui

import ae.aldelor.core.CalendarKit
import ae.aldelor.core.ContactCard
import ae.aldelor.core.Hijri
import ae.aldelor.core.QRArt
import ae.aldelor.core.QRDesign
import ae.aldelor.core.Store
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import java.io.File
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// ── Countdowns ──

@Composable
fun CountdownsScreen(store: Store, settings: AppSettings) {
    val tint = Tints.countdown
    val today = settings.today
    // Entries are read in stored order. A malformed entry stops the loop, and runCatching drops
    // the error, so entries read before it stay and later ones are not shown.
    val items = remember {
        mutableStateListOf<Countdown>().also { list ->
            runCatching {
                val raw = store.setting("countdowns") ?: "[]"
                val array = JSONArray(raw)
                for (i in 0 until array.length()) {
                    val o = array.getJSONObject(i)
                    list.add(Countdown(o.getString("id"), o.getString("title"), o.getString("day")))
                }
            }
        }
    }
    var title by rememberSaveable { mutableStateOf("") }
    var date by remember { mutableStateOf(today.plusMonths(1)) }

    // Rewrites the whole list under "countdowns" on every add and remove. The list is the only
    // copy, so a change not followed by save() is lost when the screen leaves composition.
    fun save() = store.setSetting(
        "countdowns",
        JSONArray().apply {
            items.forEach { c -> put(JSONObject().put("id", c.id).put("title", c.title).put("day", c.day)) }
        }.toString()
    )

    KhPage(Screen.COUNTDOWNS.title, Screen.COUNTDOWNS.subtitle, tint) {
        KhCard(title = "New countdown", tint = tint) {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                label = { Text("Title") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // "Earlier" stops at today, so this button never moves the date into the past. The
                // starting value is one month ahead.
                OutlinedButton(onClick = { if (date.isAfter(today)) date = date.minusDays(1) }) { Text("Earlier") }
                Text(CalendarKit.longDate(date), color = tint, modifier = Modifier.weight(1f))
                OutlinedButton(onClick = { date = date.plusDays(1) }) { Text("Later") }
            }
            Button(
                onClick = {
                    items.add(Countdown(UUID.randomUUID().toString(), title, date.toString()))
                    title = ""
                    save()
                },
                enabled = title.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = tint),
            ) {
                Text("Add")
            }
        }
        KhCard(title = "Countdowns", tint = tint) {
            if (items.isEmpty()) Hint("Nothing counting down yet")
            items.forEachIndexed { index, item ->
                val event = runCatching { LocalDate.parse(item.day) }.getOrNull()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(item.title, fontWeight = FontWeight.SemiBold)
                        if (event != null) {
                            Text(CalendarKit.longDate(event), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    if (event != null) {
                        // Counts whole days from today. A past event gives a negative number, for
                        // example "-3 days".
                        val days = ChronoUnit.DAYS.between(today, event)
                        Text(
                            if (days == 0L) "Today" else "$days days",
                            color = tint,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // The index comes from this composition pass and is used when the click runs.
                    TextButton(onClick = { items.removeAt(index); save() }) {
                        Text("Remove")
                    }
                }
            }
        }
    }
}

// ── QR Code ──

private fun shareFile(context: Context, name: String, mime: String, bytes: ByteArray) {
    // Each share writes over the same cached file name.
    val dir = File(context.cacheDir, "qr").apply { mkdirs() }
    val file = File(dir, name).apply { writeBytes(bytes) }
    // The authority is the package name plus ".files". FileProvider throws if the file under
    // cache/qr is not inside a root configured for that authority.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    val intent = Intent(Intent.ACTION_SEND).setType(mime)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, "Share the QR code".T()))
}

@Composable
fun QRScreen(store: Store) {
    val tint = Tints.qr
    val context = LocalContext.current
    var kind by rememberSaveable { mutableStateOf(QRKind.TEXT) }
    var text by rememberSaveable { mutableStateOf("") }
    var ssid by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var security by rememberSaveable { mutableStateOf("WPA") }
    // Held with remember, unlike the other inputs, so the contact resets when the activity is
    // recreated.
    var card by remember { mutableStateOf(ContactCard()) }
    var designID by remember { mutableStateOf(store.setting("qr.design") ?: "classic") }
    val design = QRDesign.named(designID)

    // Backslash is escaped first so the backslashes added for the other characters are not doubled
    // again. For example, a;b\c becomes a\;b\\c.
    fun esc(value: String) = value
        .replace("\\", "\\\\")
        .replace(";", "\\;")
        .replace(",", "\\,")
        .replace(":", "\\:")
        .replace("\"", "\\\"")

    val payload = when (kind) {
        QRKind.TEXT, QRKind.LINK -> text
        // Keeps only digits and '+'. For example, "+971 50-123" becomes "tel:+97150123". Text with
        // no digits still yields "tel:".
        QRKind.PHONE -> if (text.isEmpty()) "" else "tel:" + text.filter { it.isDigit() || it == '+' }
        // "None" maps to nopass, but the escaped password is still written. An empty SSID produces
        // no code.
        QRKind.WIFI -> if (ssid.isEmpty()) "" else
            "WIFI:T:${if (security == "None") "nopass" else security};S:${esc(ssid)};P:${esc(password)};;"
        QRKind.CONTACT -> card.vCard
    }

    // Keyed on designID rather than design because design is derived from it. The code is rebuilt
    // only when the content or the chosen design changes.
    val art = remember(payload, designID) { if (payload.isEmpty()) null else QRArt.of(payload, design) }
    // Rendered at 720 px and shown at 200 dp, so it stays sharp on dense screens.
    val picture = remember(art) { art?.bitmap(720)?.asImageBitmap() }

    // Debounced and off the main thread.
    val sample = payload.ifEmpty { "https://sample.example" }
    // Empty until the first background render finishes.
    var thumbs by remember { mutableStateOf(emptyMap<String, ImageBitmap>()) }
    // A new sample restarts this effect and cancels the pending delay. During fast typing,
    // thumbnails are built only after a 250 ms pause.
    LaunchedEffect(sample) {
        delay(250)
        thumbs = withContext(Dispatchers.Default) { Designs.All.associate { it.name to QRArt.of(sample, it).sampleBitmap() } }
    }

    // One slot shared by the three save launchers. It is filled just before launch and read in the
    // result callback.
    var pending by remember { mutableStateOf<ByteArray?>(null) }
    fun saver(mime: String) = ActivityResultContracts.CreateDocument(mime)
    // The uri is null when the picker is cancelled, and then nothing is written.
    val savePng = rememberLauncherForActivityResult(saver("image/png")) { uri ->
        if (uri != null) pending?.let { bytes -> context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } }
    }
    val saveSvg = rememberLauncherForActivityResult(saver("image/svg+xml")) { uri ->
        if (uri != null) pending?.let { bytes -> context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } }
    }
    val savePdf = rememberLauncherForActivityResult(saver("application/pdf")) { uri ->
        if (uri != null) pending?.let { bytes -> context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } }
    }

    KhPage(Screen.QR.title, Screen.QR.subtitle, tint) {
        // text is shared by TEXT, LINK and PHONE, so it is cleared to keep one kind's input from
        // carrying into another. Wi-Fi and contact fields are kept.
        Pills(QRKind.entries.map { it to it.label }, kind, tint) {
            kind = it
            text = ""
        }

        KhCard(title = "What the code says", tint = tint) {
            when (kind) {
                QRKind.CONTACT -> ContactForm(card, tint) { card = it }
                QRKind.WIFI -> {
                    FormField("Network name (SSID)", ssid, tint) { ssid = it }
                    FormField("Password", password, tint, KeyboardType.Password) { password = it }
                    Text("Security", color = tint, fontWeight = FontWeight.SemiBold)
                    Pills(listOf("WPA", "WEP", "None").map { it to it }, security, tint) { security = it }
                }
                QRKind.TEXT -> FormField("Text to encode", text, tint) { text = it }
                QRKind.LINK -> FormField("Web address", text, tint) { text = it }
                QRKind.PHONE -> FormField(
                    "Phone number", text, tint, KeyboardType.Phone,
                    "Dialling this code opens the phone app with the number ready.",
                ) { text = it }
            }
        }

        KhCard(title = "Code", tint = tint) {
            // Both are null when the payload is empty. Returning here also lets art be used as
            // non-null below.
            if (art == null || picture == null) {
                Hint("Type or fill in the details above to build the code.")
                return@KhCard
            }
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Image(bitmap = picture, contentDescription = "QR code", modifier = Modifier.size(200.dp))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = {
                    pending = art.png(); savePng.launch("qr.png")
                }, modifier = Modifier.weight(1f)) { Text("PNG") }
                OutlinedButton(onClick = {
                    pending = art.svg().toByteArray(); saveSvg.launch("qr.svg")
                }, modifier = Modifier.weight(1f)) { Text("SVG") }
                OutlinedButton(onClick = {
                    pending = art.pdf(); savePdf.launch("qr.pdf")
                }, modifier = Modifier.weight(1f)) { Text("PDF") }
            }
            Button(
                onClick = { shareFile(context, "qr.png", "image/png", art.png()) },
                colors = ButtonDefaults.buttonColors(containerColor = tint),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Share") }
        }

        KhCard(title = "Design", tint = tint) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Three designs per row. For example, seven designs give rows of 3, 3 and 1.
                Designs.All.chunked(3).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                        row.forEach { candidate ->
                            val active = designID == candidate.name
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(tint.copy(alpha = if (active) 0.16f else 0.04f))
                                    .border(
                                        if (active) 1.dp else 0.dp,
                                        tint,
                                        RoundedCornerShape(10.dp),
                                    )
                                    .clickable { designID = candidate.name; store.setSetting("qr.design", candidate.name) }
                                    .padding(7.dp)
                                    .semantics { contentDescription = candidate.name.replaceFirstChar { c -> c.uppercase() } },
                            ) {
                                // No thumbnail is drawn until its bitmap exists. The name label
                                // always shows.
                                thumbs[candidate.name]?.let {
                                    Image(
                                        it, null,
                                        Modifier.fillMaxWidth().aspectRatio(1f),
                                    )
                                }
                                Text(
                                    candidate.name.replaceFirstChar { it.uppercase() },
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                                    color = if (active) tint else MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                )
                            }
                        }
                        // Spacers fill a short last row so its cells keep the same width as full
                        // rows.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

// ── Stopwatch / Timer ──

@Composable
fun StopwatchScreen(store: Store) {
    val tint = Tints.stopwatch
    val context = LocalContext.current
    var tab by remember { mutableStateOf(store.setting("tab.stopwatch") ?: "stopwatch") }
    // elapsedRealtime is monotonic and counts deep sleep. Changing the wall clock does not shift
    // running times.
    var now by remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // Ticks every 50 ms only while this screen is composed. The running state lives outside it, so
    // leaving the screen does not stop timing.
    LaunchedEffect(Unit) { while (true) { now = SystemClock.elapsedRealtime(); delay(50) } }
    var hours by rememberSaveable { mutableStateOf("0") }
    var minutes by rememberSaveable { mutableStateOf("5") }
    var seconds by rememberSaveable { mutableStateOf("0") }
    val big = MaterialTheme.typography.displayMedium.copy(fontSize = 54.sp, fontWeight = FontWeight.SemiBold)

    fun start(durationMs: Long) = Clock.startTimer(context, durationMs)

    KhPage(Screen.STOPWATCH.title, Screen.STOPWATCH.subtitle, tint) {
        Pills(listOf("stopwatch" to "Stopwatch", "timer" to "Timer"), tab, tint) {
            tab = it; store.setSetting("tab.stopwatch", it)
        }

        if (tab == "stopwatch") {
            KhCard(title = "Stopwatch", tint = tint) {
                Text(
                    fmtTimer(stopwatchElapsed(now)),
                    style = big,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = { stopwatchToggle(now) },
                        colors = ButtonDefaults.buttonColors(containerColor = tint),
                    ) { Text(if (stopwatchRunning) "Pause" else "Start") }
                    OutlinedButton(onClick = { stopwatchReset() }) { Text("Reset") }
                }
            }
        } else {
            KhCard(title = "Timer", tint = tint) {
                Text(
                    if (timerRunning) fmtTimer(timerRemaining(now)) else fmtTimer(timerTotal * 1000.0),
                    style = big,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (timerRunning) {
                    LinearProgressIndicator(
                        progress = {
                            val total = timerTotal * 1000.0
                            if (total > 0) (1 - timerRemaining(now) / total).toFloat() else 0f
                        },
                        modifier = Modifier.fillMaxWidth(),
                        color = tint,
                    )
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        NumberField("Hours", hours, { hours = it }, Modifier.weight(1f))
                        NumberField("Minutes", minutes, { minutes = it }, Modifier.weight(1f))
                        NumberField("Seconds", seconds, { seconds = it }, Modifier.weight(1f))
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = {
                            val total = (hours.toLongOrNull() ?: 0L) * 3600 +
                                (minutes.toLongOrNull() ?: 0L) * 60 +
                                (seconds.toLongOrNull() ?: 0L)
                            if (total > 0) start(total * 1000)
                            else Toast.makeText(
                                context, "Set a duration first.".T(), Toast.LENGTH_SHORT,
                            ).show()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = tint),
                    ) { Text("Start") }
                    OutlinedButton(onClick = { timerReset(context) }) { Text("Reset") }
                }
            }
        }
    }
}

// ── Hijri to Gregorian ──

@Composable
fun HijriToGregorian(today: LocalDate, tint: Color, onShow: (LocalDate) -> Unit) {
    // Null when today cannot be converted. The year field then starts at 1448.
    val now = remember(today) { Hijri.date(today) }
    var day by rememberSaveable { mutableStateOf("1") }
    var month by rememberSaveable { mutableIntStateOf(1) }
    var year by rememberSaveable { mutableStateOf((now?.year ?: 1448).toString()) }
    // A blank year is passed as 0.
    val y = year.toIntOrNull() ?: 0
    val found = Hijri.gregorian(day.toIntOrNull() ?: 0, month, y)

    KhCard(title = "Hijri to Gregorian", tint = tint) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only digits are kept, so no sign or separator reaches the conversion.
            NumberField("Day", day, { day = it.filter(Char::isDigit) }, Modifier.weight(1f))
            MenuField(
                "Month", Hijri.monthsEnglish[month - 1],
                (1..12).map { it to Hijri.monthsEnglish[it - 1] },
                { month = it }, Modifier.weight(2f),
            )
            NumberField("Year (AH)", year, { year = it.filter(Char::isDigit) }, Modifier.weight(1.2f))
        }
        if (found != null) {
            Text(CalendarKit.longDate(found), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold, color = tint)
            Hint(Hijri.arabic(Hijri.HDate(day.toInt(), month, y)))
            OutlinedButton(onClick = { onShow(found) }) { Text("Show".T()) }
        } else {
            Hint(
                "${Hijri.monthsEnglish[month - 1]} $y has no day $day, " +
                    "or the year is outside 1369 to 1494 AH (1950 to 2070)."
            )
        }
    }
}
