package ae.aldelor.ui

import ae.aldelor.core.CalendarKit

import android.content.Context

import com.ixrivio.teller.L

import kotlin.math.floor

import org.json.JSONObject

// Runtime localization. Maps English strings to Arabic using the aldelor-ar.json asset table:
// exact match first, then a %@-template fallback for strings with embedded numbers, then a
// case-insensitive match, then structural piecing (parts around separators, "label: value",
// "H:MM AM" via AM/PM words). Anything unmapped passes through in English. With Arabic off
// t() returns its input untouched.
object Loc {
    // Arabic follows L's language setting; CalendarKit's Arabic names are switched with it.
    @Volatile
    var arabic = false
        private set
    private var table = emptyMap<String, String>()
    private var lower = emptyMap<String, String>()
    /**
     * Matches "-1,234.5" as one value; a trailing comma is left out, so "5," yields "5".
     */
    private val number = Regex("[-+]?\\d(?:[\\d,]*\\d)?(?:\\.\\d+)?")
    private val cache = HashMap<String, String>()

    fun load(context: Context) {
        L.load(context)
        arabic = L.arabic
        CalendarKit.setArabicNames(arabic)
        // Loads once, and only when Arabic is on. A failed parse leaves the table empty, so a
        // later load() retries.
        if (!arabic || table.isNotEmpty()) return
        runCatching {
            val json = JSONObject(context.assets.open("aldelor-ar.json").bufferedReader().use { it.readText() })
            val m = HashMap<String, String>(json.length() * 2)
            val lo = HashMap<String, String>(json.length() * 2)
            json.keys().forEach { k ->
                val v = json.getString(k)
                m[k] = v
                // Keeps the first key seen per lowercase form; later case variants don't overwrite
                // it.
                lo.putIfAbsent(k.lowercase(), v)
            }
            // Both maps are replaced only after a full parse.
            table = m; lower = lo
        }
    }

    fun t(english: String): String {
        if (!arabic || english.isEmpty()) return english
        // Text without Latin letters, such as "12:30", has nothing to map and skips the cache.
        if (english.none { (it in 'A'..'Z') || (it in 'a'..'z') }) return english
        synchronized(cache) { cache[english]?.let { return it } }
        val out = find(english)
        // The whole cache is dropped past 4000 entries to bound its size.
        synchronized(cache) { if (cache.size > 4000) cache.clear(); cache[english] = out }
        return out
    }

    private val plural = Regex("""\{([^{}|]*)\|([^{}|]*)\|([^{}|]*)\|([^{}|]*)\|([^{}|]*)\}""")

    private fun find(english: String): String {
        // 1. exact
        table[english]?.let { return it }
        // 2. templates: turn embedded numbers to %@, look up, re-insert values in order.
        val nums = number.findAll(english).toList()
        if (nums.isNotEmpty()) {
            val key = StringBuilder(); val args = ArrayList<String>()
            var last = 0
            // Example: "Saved 3 of 10" gives key "Saved %@ of %@" and args ["3", "10"].
            for (m in nums) { key.append(english, last, m.range.first).append("%@"); args.add(m.value); last = m.range.last + 1 }
            key.append(english.substring(last))
            val template = key.toString()
            val hit = table[template] ?: lower[template.lowercase()]
            if (hit != null) return fill(hit, args)
            // Example: "50% off" gives template "%@% off"; if only "%@ off" is in the table, the
            // value becomes "50%".
            val reduced = template.replace("%@%", "%@")
            if (reduced != template) {
                (table[reduced] ?: lower[reduced.lowercase()])?.let { h ->
                    val a = args.toMutableList()
                    // a literal % right after a placeholder now travels with its value
                    var tpl = template
                    for (i in 0 until a.size) {
                        val idx = tpl.indexOf("%@")
                        if (idx < 0) break
                        tpl = tpl.substring(idx + 2)
                        if (tpl.startsWith("%")) a[i] = a[i] + "%"
                    }
                    return fill(h, a)
                }
            }
        }
        // 3. case-insensitive exact
        lower[english.lowercase()]?.let { return it }
        // 4. structural pieces
        return pieces(english)
    }

    // Fills positional %N$@ and bare %@ placeholders (bare ones consume the list in order);
    // a {one|two|few|many|other} block picks its form by the next bare value.
    private fun fill(raw: String, vals: List<String>): String {
        val out = StringBuilder()
        var i = 0; var bare = 0
        val pos = Regex("^%(\\d+)\\$@") // matched against the remainder starting at a '%'
        while (i < raw.length) {
            // A plural block only counts when it starts exactly at i.
            val plm = plural.find(raw, i)?.takeIf { it.range.first == i }
            // Positional "%2$@" takes vals[1] and does not advance the bare counter.
            val p = if (raw[i] == '%') pos.find(raw.substring(i)) else null
            when {
                plm != null -> {
                    // Missing values become empty strings rather than failing.
                    val v = vals.getOrElse(bare) { "" }
                    out.append(plm.groupValues[1 + form(v)].replace("%@", v))
                    bare++; i = plm.range.last + 1
                }
                p != null -> { out.append(vals.getOrElse(p.groupValues[1].toInt() - 1) { "" }); i += p.value.length }
                raw.startsWith("%@", i) -> { out.append(vals.getOrElse(bare) { "" }); bare++; i += 2 }
                else -> { out.append(raw[i]); i++ }
            }
        }
        return out.toString()
    }

    // Plural form index for a number: 0 for 1, 1 for 2, 2 when the last two digits are 3-10,
    // 3 when they are 11-99, 4 otherwise (also for fractions, negatives and non-numbers).
    private fun form(number: String): Int {
        val n = number.replace(",", "").toDoubleOrNull() ?: return 4
        if (n != floor(n) || n < 0) return 4
        // Examples: 1 gives 0, 2 gives 1, 103 gives 2, 111 gives 3, and 100 or 101 gives 4.
        val v = n.toLong(); val m = v % 100
        return when {
            v == 1L -> 0
            v == 2L -> 1
            m in 3..10 -> 2
            m in 11..99 -> 3
            else -> 4
        }
    }

    private fun pieces(english: String): String {
        // "  →  " is tried before " → " so the wider separator wins. Each part goes back through
        // t().
        for (sep in listOf(" · ", "  →  ", " → ", " — ", " + ", "\n", ", ")) {
            if (english.contains(sep)) {
                val parts = english.split(sep)
                if (parts.size > 1) return parts.joinToString(if (sep == ", ") "، " else sep) { t(it) }
            }
        }
        val colon = english.indexOf(": ")
        // The colon must not lead and must fall within the first 60 chars, so long sentences
        // aren't split.
        if (colon in 1 until 60) {
            return t(english.substring(0, colon)) + ": " + t(english.substring(colon + 2))
        }
        if (english.matches(Regex("""^\d{1,2}:\d{2}(:\d{2})? (AM|PM)$"""))) {
            return english.replace(" AM", " ص").replace(" PM", " م")
        }
        return english
    }
}
