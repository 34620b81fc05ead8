/*
 * Each invocation starts the Clock timer with the ms value fixed at construction.
 */
package ae.aldelor.ui

import android.content.Context

class StartTimerAction(
    private val ms: Long,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        Clock.startTimer(context, ms)
    }
}
