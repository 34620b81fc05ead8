package ae.aldelor.core

import ae.aldelor.core.ResultRow.Tone
import ae.aldelor.core.ResultRow.Weight
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale

/**
 * Conversions between clock times, durations and time zones.
 *
 * Times are treated as wall-clock readings on a 24-hour face.
 */
object TimeMath {

    private val SECONDS_PER_HOUR = BigDecimal(3600)
    private val SECONDS_PER_MINUTE = BigDecimal(60)
    /**
     * This is the Unicode minus sign rather than a hyphen, so negative readings line up with the
     * "+" used elsewhere.
     */
    private const val MINUS = "\u2212"

    /**
     * These tables are indexed by dayOfWeek.value - 1 and monthValue - 1, so their order must stay
     * Monday-first and January-first.
     */
    private val WEEKDAY_SHORT = arrayOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
    private val MONTH_SHORT = arrayOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    )

    // ---------------- Duration calculator ----------------

    /** The arithmetic between two clock times, bundled with everything that could be derived from it. */
    data class ClockDuration(
        val start: TimeOfDay,
        val end: TimeOfDay,

        /** True when [end] reads earlier than [start], meaning the span crosses midnight. */
        val crossesMidnight: Boolean,

        /** Seconds taken out of the span, never less than zero. */
        val breakSeconds: Int,

        /** Seconds between the two readings, before any break is removed. */
        val grossSeconds: Int,

        /** Seconds actually worked, after the break. */
        val netSeconds: Int,

        /** Optional rate for the pay figure, null when not supplied. */
        val hourlyRate: BigDecimal?,

        /** Optional reference length of one working day, in seconds, null when not supplied. */
        val standardDaySeconds: Int?
    ) {
        // Kotlin division truncates toward zero, so a negative net makes each of these parts
        // negative or zero.
        val hours: Int get() = netSeconds / 3600
        val minutes: Int get() = (netSeconds % 3600) / 60
        val seconds: Int get() = netSeconds % 60

        /** The span expressed as a fractional number of hours. */
        val decimalHours: BigDecimal
            get() = Num.round(
                Num.divide(BigDecimal.valueOf(netSeconds.toLong()), SECONDS_PER_HOUR) ?: BigDecimal.ZERO, 4
            )

        /** The span expressed as a fractional number of minutes. */
        val totalMinutes: BigDecimal
            get() = Num.round(
                Num.divide(BigDecimal.valueOf(netSeconds.toLong()), SECONDS_PER_MINUTE) ?: BigDecimal.ZERO, 4
            )

        /** Pay for the span at [hourlyRate], or null when no rate was supplied. */
        val pay: BigDecimal?
            get() = hourlyRate?.let { Num.round(decimalHours.multiply(it), 2) }

        /** Worked time measured against [standardDaySeconds], negative when the day is short. */
        val overtimeSeconds: Int?
            get() = standardDaySeconds?.let { netSeconds - it }

        val rows: List<ResultRow>
            get() {
                val out = mutableListOf<ResultRow>()
                // Rows are shown in the order they are added, headline figures first.
                out += ResultRow("Duration", hms(netSeconds), weight = Weight.HEADLINE)
                out += ResultRow("Decimal hours", Num.string(decimalHours, 4), weight = Weight.HEADLINE)
                out += ResultRow("Total minutes", Num.string(totalMinutes, 2))
                out += ResultRow("Total seconds", Num.int(netSeconds))
                out += ResultRow(
                    "From \u2192 To",
                    start.display12 + "  \u2192  " + end.display12,
                    note = "${start.display24} \u2192 ${end.display24}"
                )
                if (crossesMidnight) {
                    out += ResultRow(
                        "Crosses midnight", "Yes",
                        note = "the end time falls on the next day",
                        weight = Weight.DETAIL
                    )
                }
                if (breakSeconds > 0) {
                    out += ResultRow("Gross before break", hms(grossSeconds), weight = Weight.DETAIL)
                    out += ResultRow("Break deducted", hms(breakSeconds), weight = Weight.DETAIL)
                }
                val over = overtimeSeconds
                val std = standardDaySeconds
                // Both values are null or non-null together. Zero overtime is labelled "Overtime"
                // and shown as going up.
                if (over != null && std != null) {
                    out += ResultRow(
                        label = if (over >= 0) "Overtime" else "Short of the day",
                        value = hms(kotlin.math.abs(over)),
                        note = "against a ${hms(std)} standard day",
                        weight = Weight.HEADLINE,
                        tone = if (over >= 0) Tone.UP else Tone.DOWN
                    )
                }
                // pay is non-null only when hourlyRate is, so the assertion below holds. Pay is
                // computed from decimalHours, which is already rounded to four places.
                pay?.let {
                    out += ResultRow(
                        "Pay", Num.money(it),
                        note = "at ${Num.money(hourlyRate!!)} per hour",
                        weight = Weight.HEADLINE
                    )
                }
                return out
            }
    }

    /** The span between [from] and [to], optionally minus an unpaid [breakMinutes]. */
    fun duration(
        from: TimeOfDay,
        to: TimeOfDay,
        breakMinutes: Int = 0,
        hourlyRate: BigDecimal? = null,
        standardDayHours: BigDecimal? = null
    ): ClockDuration {
        val gross = to.secondsSinceMidnight - from.secondsSinceMidnight
        val crosses = gross < 0
        // An end reading earlier than the start is taken as the next day, so 22:00 to 06:00 gives
        // -57600 + 86400 = 28800 seconds (8h). Equal readings give zero, never a full 24 hours.
        val grossWrapped = if (crosses) gross + 86_400 else gross
        // A negative break counts as no break at all.
        val breakSeconds = kotlin.math.max(0, breakMinutes) * 60
        // Net is not clamped, so a break longer than the span leaves a negative value, which hms
        // shows with a leading minus.
        val net = grossWrapped - breakSeconds
        // The standard day is rounded to whole seconds, so 7.5 hours becomes 27000.
        val standard = standardDayHours?.multiply(SECONDS_PER_HOUR)
            ?.let { Num.round(it, 0).toInt() }

        return ClockDuration(
            start = from,
            end = to,
            crossesMidnight = crosses,
            breakSeconds = breakSeconds,
            grossSeconds = grossWrapped,
            netSeconds = net,
            hourlyRate = hourlyRate,
            standardDaySeconds = standard
        )
    }

    /** Hours, minutes and seconds from a length already expressed in seconds. */
    fun hms(totalSeconds: Int): String {
        val sign = if (totalSeconds < 0) MINUS else ""
        val s = kotlin.math.abs(totalSeconds)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        // Locale.ROOT keeps ASCII digits whatever the device locale is.
        return String.format(Locale.ROOT, "%s%dh %02dm %02ds", sign, h, m, sec)
    }

    /** Days folded into the hours, minutes and seconds reading, once a span reaches 24 hours. */
    fun dhms(totalSeconds: Int): String {
        val sign = if (totalSeconds < 0) MINUS else ""
        val s = kotlin.math.abs(totalSeconds)
        // For example, 90061 seconds gives 1 day with 3661 left over, which reads "1 day, 1h 01m
        // 01s".
        val days = s / 86_400
        val rem = s % 86_400
        return when {
            // Below one day the output matches hms exactly, sign included.
            days == 0 -> sign + hms(rem)
            else -> {
                val dayWord = if (days == 1) "day" else "days"
                sign + "${Num.int(days)} $dayWord, " +
                    String.format(
                        Locale.ROOT, "%dh %02dm %02ds",
                        rem / 3600, (rem % 3600) / 60, rem % 60
                    )
            }
        }
    }

    // ---------------- Time-zone converter ----------------

    /** A moment read in two time zones at once. */
    data class ZoneConversion(
        val instant: Instant,
        val sourceZone: ZoneId,
        val targetZone: ZoneId,

        val sourceDateTime: LocalDateTime,
        val targetDateTime: LocalDateTime,
        val sourceText: String,
        val targetText: String,

        /** Target offset minus source offset, in seconds. */
        val offsetSeconds: Int,

        /** +1, -1 or 0: how the target calendar day relates to the source calendar day. */
        val dayShift: Int
    ) {
        val rows: List<ResultRow>
            get() {
                val out = mutableListOf<ResultRow>()
                out += ResultRow("In ${targetZone.id}", targetText, weight = Weight.HEADLINE)
                out += ResultRow("In ${sourceZone.id}", sourceText)
                out += ResultRow(
                    "Difference",
                    signedOffset(offsetSeconds),
                    note = "${targetZone.id} relative to ${sourceZone.id}"
                )
                if (dayShift != 0) {
                    out += ResultRow(
                        "Calendar day",
                        if (dayShift > 0) "Next day" else "Previous day",
                        weight = Weight.PRIMARY
                    )
                }
                return out
            }
    }

    /**
     * Re-reads the wall-clock value [dateTime] held in [from] as something happening in [to].
     * Real time zones are resolved, so the result depends on the date the value sits on.
     */
    fun convert(dateTime: LocalDateTime, from: ZoneId, to: ZoneId): ZoneConversion {
        // atZone moves a wall time that falls in a daylight-saving gap later by the gap's length,
        // and picks the earlier offset in an overlap.
        val source = dateTime.atZone(from)
        val target = source.withZoneSameInstant(to)
        // Offsets are taken at this one instant, so the difference can change across
        // daylight-saving dates. For example, a +04:00 source and a +01:00 target give -10800.
        val offsetSeconds = target.offset.totalSeconds - source.offset.totalSeconds
        // Only the direction of the date change is kept, so a jump of two calendar days still
        // reads as 1.
        val dayShift = compareDays(target.toLocalDate(), source.toLocalDate())

        return ZoneConversion(
            instant = source.toInstant(),
            sourceZone = from,
            targetZone = to,
            sourceDateTime = source.toLocalDateTime(),
            targetDateTime = target.toLocalDateTime(),
            sourceText = fullDateTime(source.toLocalDateTime()),
            targetText = fullDateTime(target.toLocalDateTime()),
            offsetSeconds = offsetSeconds,
            dayShift = dayShift
        )
    }

    /** An offset in seconds as a signed hours:minutes difference. */
    fun signedOffset(seconds: Int): String {
        val sign = if (seconds < 0) MINUS else "+"
        val s = kotlin.math.abs(seconds)
        // Any leftover seconds are dropped, and a zero offset shows as "+00:00".
        return String.format(Locale.ROOT, "%s%02d:%02d", sign, s / 3600, (s % 3600) / 60)
    }

    private fun compareDays(target: LocalDate, source: LocalDate): Int = when {
        target == source -> 0
        target > source -> 1
        else -> -1
    }

    private fun fullDateTime(moment: LocalDateTime): String {
        val date = String.format(
            Locale.ROOT,
            "%s, %02d %s %04d",
            WEEKDAY_SHORT[moment.dayOfWeek.value - 1],
            moment.dayOfMonth,
            MONTH_SHORT[moment.monthValue - 1],
            moment.year
        )
        val time = String.format(
            Locale.ROOT,
            "%02d:%02d:%02d",
            moment.hour, moment.minute, moment.second
        )
        return "$date \u00b7 $time"
    }
}
