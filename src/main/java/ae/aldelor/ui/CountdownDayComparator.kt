/*
 * Orders items by their Countdown day value, casting each compared element to Countdown.
 */
package ae.aldelor.ui

import kotlin.comparisons.compareValues

class CountdownDayComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Countdown).day, (b as Countdown).day)
    }
}
