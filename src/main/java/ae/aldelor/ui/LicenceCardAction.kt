package ae.aldelor.ui

import ae.aldelor.LicenceHost
import android.app.Activity

/** Opens the licence sheet when an activity is available. */
internal class LicenceCardAction(private val act: Activity?) : () -> Unit {
    override fun invoke() {
        // A null activity makes the tap do nothing.
        act?.let { LicenceHost.show(it) }
    }
}
