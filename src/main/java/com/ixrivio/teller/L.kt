/*
 * Keeps the app's language choice in one volatile flag, which is loaded from and saved to the
 * "lang" entry of the "settings" preferences.
 */
package com.ixrivio.teller

import android.content.Context

import java.util.Locale

object L {
    @Volatile var arabic: Boolean = false

    fun load(ctx: Context) {
        val prefs = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // With nothing stored, the device locale's language is used, and only "ar" turns Arabic
        // on.
        val code = prefs.getString("lang", null) ?: Locale.getDefault().language
        arabic = code == "ar"
    }

    fun save(ctx: Context, ar: Boolean) {
        arabic = ar
        // The flag is already set, so readers see the change before the asynchronous apply() write
        // finishes.
        ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)
            .edit().putString("lang", if (ar) "ar" else "en").apply()
    }
}
