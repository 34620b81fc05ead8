package com.ixrivio.teller

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.service.quicksettings.TileService

/**
 * The quick-settings tile "Add up copied" that settings ask the system to add. A tap opens [AddUp], which
 * reads the clipboard (only a focused activity may) and hands the copied text to the Calculator page.
 */
class AddUpTile : TileService() {
    override fun onClick() {
        val open = Intent(this, AddUp::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // From Android 14 the tile may start an activity only through a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        } else {
            @Suppress("DEPRECATION")
            startActivityAndCollapse(open)
        }
    }
}
