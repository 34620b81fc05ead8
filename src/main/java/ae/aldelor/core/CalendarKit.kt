package ae.aldelor.core

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Month
import java.time.temporal.ChronoUnit
import java.util.Locale

/** Calendar names and formats, in English or (while [arabicNames] is on) Arabic. */
object CalendarKit {

    @Volatile
    var arabicNames: Boolean = false
        private set

    fun setArabicNames(on: Boolean) {
        arabicNames = on
    }

    private val weekdaysEnglish = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
    private val weekdaysArabic = listOf("الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت", "الأحد")
    private val monthsEnglish = listOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December",
    )
    private val monthsArabic = listOf(
        "يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو",
        "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر",
    )

    val weekdaysSundayFirst: List<DayOfWeek> = (0L..6L).map { DayOfWeek.SUNDAY.plus(it) }

    fun weekdayLong(day: DayOfWeek): String =
        (if (arabicNames) weekdaysArabic else weekdaysEnglish)[day.value - 1]

    fun weekdayShort(day: DayOfWeek): String =
        if (arabicNames) weekdaysArabic[day.value - 1] else weekdaysEnglish[day.value - 1].take(3)

    fun weekdayLong(date: LocalDate): String = weekdayLong(date.dayOfWeek)

    fun weekdayShort(date: LocalDate): String = weekdayShort(date.dayOfWeek)

    /** Sunday 1 … Saturday 7. */
    fun calendarNumber(day: DayOfWeek): Int = day.calendarIndex

    fun dayOfWeek(number: Int): DayOfWeek? = weekdaysSundayFirst.getOrNull(number - 1)

    /** The month's name for 1..12, null otherwise. */
    fun monthLong(month: Int): String? =
        (if (arabicNames) monthsArabic else monthsEnglish).getOrNull(month - 1)

    fun monthLong(month: Month): String = monthLong(month.value)!!

    private fun monthShort(month: Int): String =
        if (arabicNames) monthsArabic[month - 1] else monthsEnglish[month - 1].take(3)

    /** "year-month-day", the form DateMath's dayFromKey reads back. */
    fun dayKey(date: LocalDate): String =
        "%04d-%02d-%02d".format(Locale.ROOT, date.year, date.monthValue, date.dayOfMonth)

    fun dateFromDayKey(key: String): LocalDate? = dayFromKey(key)

    fun makeLocalDate(day: Int, month: Int, year: Int): LocalDate? =
        runCatching { LocalDate.of(year, month, day) }.getOrNull()

    fun isLeapYear(year: Int): Boolean = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0

    fun daysInMonth(month: Int, year: Int): Int = when (month) {
        2 -> if (isLeapYear(year)) 29 else 28
        4, 6, 9, 11 -> 30
        else -> 31
    }

    /** Days from [from] to [to]; negative when [to] is earlier. */
    fun dayCount(from: LocalDate, to: LocalDate): Long = ChronoUnit.DAYS.between(from, to)

    /** "Monday, 5 January 2026". */
    fun longDate(date: LocalDate): String =
        "${weekdayLong(date)}${if (arabicNames) "،" else ","} ${date.dayOfMonth} ${monthLong(date.monthValue)} ${date.year}"

    /** "05/01/2026". */
    fun fullDate(date: LocalDate): String =
        "%02d/%02d/%04d".format(Locale.ROOT, date.dayOfMonth, date.monthValue, date.year)

    /** "5 Jan 2026". */
    fun shortDate(date: LocalDate): String = "${date.dayOfMonth} ${monthShort(date.monthValue)} ${date.year}"

    /** "Monday, 5 January 2026 14:30". */
    fun fullDateTime(dateTime: LocalDateTime): String = "${longDate(dateTime.toLocalDate())} ${clock(dateTime)}"

    /** 24-hour "14:30", or "14:30:05" [withSeconds]. */
    fun clock(dateTime: LocalDateTime, withSeconds: Boolean = false): String =
        if (withSeconds) "%02d:%02d:%02d".format(Locale.ROOT, dateTime.hour, dateTime.minute, dateTime.second)
        else "%02d:%02d".format(Locale.ROOT, dateTime.hour, dateTime.minute)

    /** 12-hour "2:30 PM". */
    fun clock12(dateTime: LocalDateTime): String {
        val h = dateTime.hour % 12
        val half = if (dateTime.hour < 12) (if (arabicNames) "ص" else "AM") else (if (arabicNames) "م" else "PM")
        return "%d:%02d %s".format(Locale.ROOT, if (h == 0) 12 else h, dateTime.minute, half)
    }
}
