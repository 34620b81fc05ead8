/*
 * Singleton callback that holds no state and calls Clock.reset each time it is invoked.
 */
package ae.aldelor.ui

object StopwatchResetAction : () -> Unit {
    override fun invoke() {
        Clock.reset()
    }
}
