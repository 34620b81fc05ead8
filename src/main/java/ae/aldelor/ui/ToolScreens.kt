/*
 * Holds four tool screens: countdowns, QR code, stopwatch/timer and Hijri-to-Gregorian conversion.
 * Each screen keeps its input in remember or rememberSaveable holders and hands those same holders
 * to content composables placed inside KhPage and KhCard. Choices that must outlast the screen are
 * read from and written to Store under the keys "countdowns", "qr.design" and "tab.stopwatch". The
 * QR screen rebuilds its payload on every recomposition, caches the rendered art and bitmap per
 * payload and design, and exports bytes through a pending buffer and document-creation launchers
 * or through shareFile.
 */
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
    // Loads the saved countdowns once per composition lifetime. runCatching wraps the whole loop,
    // so malformed JSON or an entry missing "id", "title" or "day" stops loading at that entry,
    // but entries added before it stay in the list.
    val items = remember {
        mutableStateListOf<Countdown>().also { list ->
            runCatching {
                // A missing setting parses as an empty array, so a first run starts with no
                // countdowns.
                val raw = store.setting("countdowns") ?: "[]"
                val array = JSONArray(raw)
                for (i in 0 until array.length()) {
                    val o = array.getJSONObject(i)
                    list.add(Countdown(o.getString("id"), o.getString("title"), o.getString("day")))
                }
            }
        }
    }
    val titleState = rememberSaveable(init = CountdownsTitleInit)
    // The target date starts one month after today. It uses plain remember, so unlike the title it
    // resets to that default when the activity is recreated.
    val dateState = remember { mutableStateOf(today.plusMonths(1)) }

    // The list is rewritten under "countdowns" (saveCountdowns) on every add and remove.
    KhPage(Screen.COUNTDOWNS.title, Screen.COUNTDOWNS.subtitle, tint) {
        KhCard(title = "New countdown", tint = tint) {
            with(CountdownFormContent(titleState, today, tint, dateState, items, store)) { invoke() }
        }
        KhCard(title = "Countdowns", tint = tint) {
            with(CountdownsColumnContent(items, today, tint, settings, store)) { Content() }
        }
    }
}

// ── QR Code ──

internal fun shareFile(context: Context, name: String, mime: String, bytes: ByteArray) {
    // Writes the bytes into the cache's "qr" folder, replacing any earlier file with the same
    // name; mkdirs is harmless when the folder already exists.
    val dir = File(context.cacheDir, "qr").apply { mkdirs() }
    val file = File(dir, name).apply { writeBytes(bytes) }
    // getUriForFile throws IllegalArgumentException unless a FileProvider is registered under the
    // authority "<packageName>.files" with a path that covers the cache "qr" folder.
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
    val kind = rememberSaveable(init = QRScreenKindState)
    val text = rememberSaveable(init = QrTextState)
    val ssid = rememberSaveable(init = QrSsidState)
    val password = rememberSaveable(init = QRScreenPasswordState)
    val security = rememberSaveable(init = QRScreenSecurityState)
    val card = remember { mutableStateOf(ContactCard()) }
    // The design id is read from Store once, defaulting to "classic". QRDesign.named resolves it
    // again on each recomposition.
    val designID = remember { mutableStateOf(store.setting("qr.design") ?: "classic") }
    val design = QRDesign.named(designID.value)

    // Backslashes are escaped first so the backslashes added by the later replacements are not
    // doubled. For example, a;b\ becomes a\;b\\.
    fun esc(value: String) = value
        .replace("\\", "\\\\")
        .replace(";", "\\;")
        .replace(",", "\\,")
        .replace(":", "\\:")
        .replace("\"", "\\\"")

    // An empty payload means there is nothing to render. PHONE keeps only digits and '+', so "+1
    // (555) 010" becomes "tel:+1555010". Text with no digits still yields the non-empty "tel:".
    val payload = when (kind.value) {
        QRKind.TEXT, QRKind.LINK -> text.value
        QRKind.PHONE -> if (text.value.isEmpty()) "" else "tel:" + text.value.filter { it.isDigit() || it == '+' }
        // The security value "None" maps to nopass, and any other value is used as written. SSID
        // Home;Net, password p:1 and WPA give WIFI:T:WPA;S:Home\;Net;P:p\:1;;, and an empty
        // password still emits the P: field.
        QRKind.WIFI -> if (ssid.value.isEmpty()) "" else
            "WIFI:T:${if (security.value == "None") "nopass" else security.value};S:${esc(ssid.value)};P:${esc(password.value)};;"
        QRKind.CONTACT -> card.value.vCard
    }

    // The QR art is rebuilt only when the payload or the design id changes. It is null for an
    // empty payload, and that null also makes picture null.
    val art = remember(payload, designID.value) { if (payload.isEmpty()) null else QRArt.of(payload, design) }
    val picture = remember(art) { art?.bitmap(720)?.asImageBitmap() }

    // Debounced and off the main thread.
    val sample = payload.ifEmpty { "https://sample.example" }
    val thumbs = remember { mutableStateOf(emptyMap<String, ImageBitmap>()) }
    // Keying on sample restarts the effect and cancels the pending delay on each change, so
    // thumbnails render only after 250 ms without edits. With an empty payload they use the fixed
    // sample URL, so the design grid is never blank.
    LaunchedEffect(sample) {
        delay(250)
        thumbs.value = withContext(Dispatchers.Default) { qrDesignBitmaps(sample) }
    }

    // Holds the bytes for the next export. Each launcher writes whatever this holds once the user
    // picks a location. A cancelled picker returns a null uri and nothing is written.
    val pending = remember { mutableStateOf<ByteArray?>(null) }
    fun saver(mime: String) = ActivityResultContracts.CreateDocument(mime)
    val savePng = rememberLauncherForActivityResult(saver("image/png")) { uri ->
        if (uri != null) pending.value?.let { bytes -> context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } }
    }
    val saveSvg = rememberLauncherForActivityResult(saver("image/svg+xml")) { uri ->
        if (uri != null) pending.value?.let { bytes -> context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } }
    }
    val savePdf = rememberLauncherForActivityResult(saver("application/pdf")) { uri ->
        if (uri != null) pending.value?.let { bytes -> context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } }
    }

    KhPage(Screen.QR.title, Screen.QR.subtitle, tint) {
        // Switching kind clears only the shared text field. The SSID, password, security and
        // contact card keep their values.
        Pills(QRKind.entries.map { it to it.label }, kind.value, tint) {
            kind.value = it
            text.value = ""
        }

        KhCard(title = "What the code says", tint = tint) {
            QRFormContent(ssid, password, tint, security, text, kind, card)
        }

        KhCard(title = "Code", tint = tint) {
            QRCodeContent(art, picture, tint, context, savePng, pending, saveSvg, savePdf)
        }

        KhCard(title = "Design", tint = tint) {
            QRDesignGrid(tint, designID, store, thumbs)
        }
    }
}

// ── Stopwatch / Timer ──

@Composable
fun StopwatchScreen(store: Store) {
    val tint = Tints.stopwatch
    val context = LocalContext.current
    // The tab opens on the last selection saved in Store, which every pill tap stores again.
    var tab by remember { mutableStateOf(store.setting("tab.stopwatch") ?: "stopwatch") }
    val now = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // Updates the shared clock every 50 ms for both the stopwatch and the timer. The loop is
    // cancelled when the screen leaves composition. elapsedRealtime is monotonic and keeps
    // counting during device sleep.
    LaunchedEffect(Unit) { while (true) { now.longValue = SystemClock.elapsedRealtime(); delay(50) } }
    val hours = rememberSaveable(init = StopwatchHoursDefault)
    val minutes = rememberSaveable(init = StopwatchMinutesDefault)
    val seconds = rememberSaveable(init = StopwatchSecondsDefault)
    val big = MaterialTheme.typography.displayMedium.copy(fontSize = 54.sp, fontWeight = FontWeight.SemiBold)

    KhPage(Screen.STOPWATCH.title, Screen.STOPWATCH.subtitle, tint) {
        Pills(listOf("stopwatch" to "Stopwatch", "timer" to "Timer"), tab, tint) {
            tab = it; store.setSetting("tab.stopwatch", it)
        }

        if (tab == "stopwatch") {
            KhCard(title = "Stopwatch", tint = tint, content = stopwatchColumnContent(big, now, tint))
        } else {
            KhCard(title = "Timer", tint = tint) {
                TimerColumnContent(big, tint, now, context, hours, minutes, seconds)
            }
        }
    }
}

// ── Hijri to Gregorian ──

@Composable
fun HijriToGregorian(today: LocalDate, tint: Color, onShow: (LocalDate) -> Unit) {
    // If Hijri.date returns null, the year field falls back to 1448.
    val now = remember(today) { Hijri.date(today) }
    val dayState = rememberSaveable(init = HijriDayInitialState)
    val monthState = rememberSaveable(init = HijriMonthInitialState)
    val yearState = rememberSaveable { mutableStateOf((now?.year ?: 1448).toString()) }
    val day = dayState.value
    val month = monthState.intValue
    val year = yearState.value
    // A blank or non-numeric year or day becomes 0 before the lookup.
    val y = year.toIntOrNull() ?: 0
    val found = Hijri.gregorian(day.toIntOrNull() ?: 0, month, y)

    KhCard(title = "Hijri to Gregorian", tint = tint) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            NumberField("Day", day, HijriDayChange(dayState), Modifier.weight(1f))
            // monthState is 1-based, so the label and the option list both index monthsEnglish
            // with month - 1. Each option pairs the month number with its English name.
            MenuField(
                "Month", Hijri.monthsEnglish[month - 1],
                (1..12).map { it to Hijri.monthsEnglish[it - 1] },
                HijriMonthChange(monthState), Modifier.weight(2f),
            )
            NumberField("Year (AH)", year, HijriYearChange(yearState), Modifier.weight(1.2f))
        }
        if (found != null) {
            Text(CalendarKit.longDate(found), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold, color = tint)
            Hint(Hijri.arabic(Hijri.HDate(day.toInt(), month, y)))
            OutlinedButton(onClick = HijriShowAction(onShow, found)) { Text("Show".T()) }
        } else {
            // Shown whenever the lookup returns null, using the raw day text and the parsed year,
            // so a non-numeric year appears as 0.
            Hint(
                "${Hijri.monthsEnglish[month - 1]} $y has no day $day, " +
                    "or the year is outside 1369 to 1494 AH (1950 to 2070)."
            )
        }
    }
}
