/*
 * Defines every navigation destination as one enum constant, each carrying the title, subtitle,
 * tint and icon used to show it. The inBottomBar flag splits the constants into two disjoint
 * lists, built on demand by the companion getters. Both lists follow declaration order, so moving
 * a constant in the enum also moves it in the bar or the More list.
 */
package ae.aldelor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Abc
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.EditCalendar
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.WorkHistory
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// --------------------------------------------------------------------------
// Navigation model
//
// Entries flagged inBottomBar make up the bottom bar; the rest make up the
// More list.
// --------------------------------------------------------------------------

enum class Screen(
    val title: String,
    val subtitle: String,
    val tint: Color,
    val icon: ImageVector,
    /** Shown in the bottom bar. */
    val inBottomBar: Boolean = false,
    /** Short label for the bottom bar. */
    val shortLabel: String = "",
) {
    // Bottom bar entries.
    CALCULATOR("Calculator", "Add up anything: type, paste, share, say it, or a word problem", Tints.calculator, Icons.Default.Calculate, inBottomBar = true, shortLabel = "Calc"),
    NOTES("Notes", "Notes that turn pasted text into real tables", Tints.notes, Icons.AutoMirrored.Filled.List, inBottomBar = true, shortLabel = "Notes"),
    PERCENT("Percentage", "Compare, solve, discount, tax, tip, margin, growth", Tints.percent, Icons.Default.Percent, inBottomBar = true, shortLabel = "Percent"),
    CALENDAR("Calendar", "Day, week, month and year — every one copies as a table", Tints.calendar, Icons.Default.CalendarMonth, inBottomBar = true, shortLabel = "Calendar"),
    /**
     * MORE is itself flagged for the bottom bar, so it is the last of the five bar entries and
     * never appears in moreList.
     */
    MORE("More", "Dates, time and everything else", Tints.library, Icons.Default.MoreHoriz, inBottomBar = true, shortLabel = "More"),

    // Everything below belongs to the More list.
    LOANS("Loans", "Monthly payment, total interest, and the real rate behind a flat rate", Tints.loan, Icons.Default.AccountBalance),
    /**
     * More-list entries leave shortLabel at its empty default, because only bottom bar entries are
     * given one.
     */
    GRATUITY("Gratuity", "End-of-service gratuity under UAE labour law, from your dates and basic salary", Tints.gratuity, Icons.Default.WorkHistory),
    WORDS("Amount in words", "Any amount written out in English and Arabic, for cheques and invoices", Tints.words, Icons.Default.Abc),
    BESTBUY("Best buy", "Which pack is cheaper: per kilogram, per litre, per piece or per sheet", Tints.bestbuy, Icons.Default.ShoppingCart),
    CHARITY("Charity", "What to give from your savings, at the rate you choose", Tints.charity, Icons.Default.Favorite),
    CONVERTER("Converter", "Units and live currency, with the rate's age always shown", Tints.converter, Icons.Default.SwapHoriz),
    /**
     * TRANSLATE reuses the converter tint, so a tint does not have to be unique to one screen.
     */
    TRANSLATE("Translate", "Between languages, with the words read aloud", Tints.converter, Icons.Default.Translate),
    DURATION("Days Between", "Days, workdays and the calendar breakdown between two dates", Tints.duration, Icons.Default.DateRange),
    SHIFT("Add & Subtract", "Move a date by any span, including workdays", Tints.shift, Icons.Default.EditCalendar),
    FACTS("Day Facts", "Everything about one date, plus a weekday finder", Tints.facts, Icons.Default.Info),
    COUNTDOWNS("Countdowns", "The days left to the dates that matter to you", Tints.countdown, Icons.Default.HourglassBottom),
    TIME("Time & Zones", "Shift lengths, timesheets and time zones", Tints.time, Icons.Default.Schedule),
    STOPWATCH("Stopwatch & Timer", "A stopwatch with laps, and a timer that rings", Tints.stopwatch, Icons.Default.Timer),
    QR("QR codes", "A QR code for a link, text, Wi-Fi, a phone number or a contact", Tints.qr, Icons.Default.QrCode2),
    /**
     * HISTORY and SETTINGS share the library tint with MORE.
     */
    HISTORY("History", "Everything you have calculated, saved and searchable", Tints.library, Icons.Default.History),
    SETTINGS("Settings", "Weekend rule, holidays, time zone and display", Tints.library, Icons.Default.Settings);

    /**
     * Both getters filter entries again on every access, so each read returns a new list rather
     * than a cached one.
     */
    companion object {
        /**
         * Keeps declaration order, giving CALCULATOR, NOTES, PERCENT, CALENDAR and MORE. Setting
         * inBottomBar to true on another constant adds it to this list at its declared position.
         */
        val bottomBar get() = entries.filter { it.inBottomBar }
        /**
         * This is the exact complement of bottomBar, so each of the 21 constants lands in exactly
         * one of the two lists. Here that gives 16 entries, from LOANS through SETTINGS in
         * declaration order.
         */
        val moreList get() = entries.filter { !it.inBottomBar }
    }
}
