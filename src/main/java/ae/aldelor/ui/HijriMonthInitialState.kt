/*
 * Creates a new observable int state starting at 9 on each call.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object HijriMonthInitialState : () -> MutableIntState {
    override operator fun invoke(): MutableIntState = mutableIntStateOf(9)
}
