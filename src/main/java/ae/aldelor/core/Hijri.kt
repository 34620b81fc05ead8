package ae.aldelor.core

import android.icu.util.Calendar
import android.icu.util.IslamicCalendar
import android.icu.util.TimeZone
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

object Hijri {

    data class HDate(val day: Int, val month: Int, val year: Int)

    data class Occasion(val name: String, val date: LocalDate, val hijri: HDate, val daysAway: Int)

    val monthsEnglish = listOf(
        "Muharram", "Safar", "Rabi al-Awwal", "Rabi al-Thani",
        "Jumada al-Ula", "Jumada al-Akhirah", "Rajab", "Shaban",
        "Ramadan", "Shawwal", "Dhu al-Qadah", "Dhu al-Hijjah",
    )

    val monthsArabic = listOf(
        "محرم", "صفر", "ربيع الأول", "ربيع الآخر",
        "جمادى الأولى", "جمادى الآخرة", "رجب", "شعبان",
        "رمضان", "شوال", "ذو القعدة", "ذو الحجة",
    )

    // Gregorian range that is converted; outside it date() returns null.
    private val LOW: LocalDate = LocalDate.of(1950, 1, 1)
    private val HIGH: LocalDate = LocalDate.of(2070, 12, 31)

    fun covers(day: LocalDate): Boolean = day >= LOW && day <= HIGH

    /**
     * A fresh calendar on every call, so callers never share mutable state. It uses the Umm
     * al-Qura calculation in UTC, which pairs with the UTC instants used below.
     */
    private fun calendar(): IslamicCalendar =
        IslamicCalendar(TimeZone.getTimeZone("UTC")).apply {
            setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA)
        }

    fun date(of: LocalDate): HDate? {
        if (!covers(of)) return null
        val c = calendar()
        // Noon UTC keeps the instant well inside the Gregorian day, so the conversion cannot slip
        // to a neighbouring day.
        c.timeInMillis = of.atTime(12, 0)
            .toInstant(ZoneOffset.UTC).toEpochMilli()
        return HDate(c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR))
    }

    /**
     * The inverse direction. The parts are converted to a Gregorian date,
     * which is then converted forward again; the input is accepted only
     * when it round-trips, so parts the table silently rolled over are
     * rejected instead of reporting a shifted date.
     */
    fun gregorian(day: Int, month: Int, year: Int): LocalDate? {
        // Day 30 is allowed because some months have 30 days. In a 29-day month it rolls over and
        // then fails the round-trip check.
        if (month !in 1..12 || day !in 1..30) return null
        val c = calendar()
        // Clears the current-time fields left by calendar(), so only the parts set below decide the
        // instant.
        c.clear()
        c.set(year, month - 1, day, 12, 0, 0)
        val g = Instant.ofEpochMilli(c.timeInMillis).atZone(ZoneOffset.UTC).toLocalDate()
        // date() also returns null outside the covered range, so far-off Hijri years give null
        // here too.
        return if (date(g) == HDate(day, month, year)) g else null
    }

    fun label(h: HDate): String =
        if (CalendarKit.arabicNames) arabic(h)
        else "${h.day} ${monthsEnglish[h.month - 1]} ${h.year} AH"

    fun arabic(h: HDate): String =
        "${h.day} ${monthsArabic[h.month - 1]} ${h.year} هـ"

    /**
     * m is 1-based. Values outside 1..12 throw.
     */
    fun monthName(m: Int): String = if (CalendarKit.arabicNames) monthsArabic[m - 1] else monthsEnglish[m - 1]

    /** The Hijri month (or months) a Gregorian range touches, e.g. "Ramadan 1447 AH". */
    fun span(start: LocalDate, end: LocalDate): String? {
        val hs = date(start) ?: return null
        val he = date(end) ?: return null
        val names = if (CalendarKit.arabicNames) monthsArabic else monthsEnglish
        val era = if (CalendarKit.arabicNames) "هـ" else "AH"
        return when {
            hs.month == he.month && hs.year == he.year ->
                "${names[hs.month - 1]} ${hs.year} $era"
            hs.year == he.year ->
                "${names[hs.month - 1]} – ${names[he.month - 1]} ${hs.year} $era"
            else ->
                "${names[hs.month - 1]} ${hs.year} – ${names[he.month - 1]} ${he.year} $era"
        }
    }

    /**
     * Occasions as (name, Hijri month, Hijri day). Their Gregorian dates
     * are found by converting that Hijri day in the current or next year.
     */
    private val occasions: List<Triple<String, Int, Int>> = listOf(
        Triple("Islamic New Year", 1, 1),
        Triple("Prophet's Birthday", 3, 12),
        Triple("Ramadan begins", 9, 1),
        Triple("Eid al-Fitr", 10, 1),
        Triple("Arafat Day", 12, 9),
        Triple("Eid al-Adha", 12, 10),
    )

    fun upcoming(from: LocalDate): List<Occasion> {
        // A start date outside the table gives no occasions at all.
        val today = date(from) ?: return emptyList()
        return occasions.flatMap { (name, month, day) ->
            listOf(today.year, today.year + 1).mapNotNull { y ->
                val g = gregorian(day, month, y) ?: return@mapNotNull null
                // An occasion already past this Hijri year is skipped, and take(1) then keeps next
                // year's date. An occasion on `from` itself gives daysAway 0.
                if (g < from) null
                else Occasion(name, g,
                    HDate(day, month, y), ChronoUnit.DAYS.between(from, g).toInt())
            }.take(1)
        }.sortedBy { it.date }
    }

    fun rows(day: LocalDate): List<ResultRow> {
        val h = date(day)
            ?: return listOf(ResultRow("Hijri date",
                "Outside the Umm al-Qura table",
                "Covers 1950 to 2070", ResultRow.Weight.DETAIL))

        // With Arabic names, label() already returns Arabic, so the second column spells out
        // English to always show the other script.
        val other = if (CalendarKit.arabicNames) "${h.day} ${monthsEnglish[h.month - 1]} ${h.year} AH"
        else arabic(h)
        val out = mutableListOf(ResultRow("Hijri date",
            label(h), other))
        for (o in upcoming(day)) {
            val away = when (o.daysAway) {
                0 -> "on this date"; 1 -> "in 1 day"
                else -> "in ${o.daysAway} days"
            }
            out += ResultRow("${o.name} ${o.hijri.year}",
                CalendarKit.longDate(o.date),
                "$away · expected: the moon sighting can move it a day",
                ResultRow.Weight.DETAIL)
        }
        return out
    }
}
