package com.ixrivio.teller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

@Composable
fun TellerScreen(dark: Boolean, start: String = "") {
    // Plain remember, so after recreation the language is read again from L.arabic instead of
    // being restored.
    var arabic by remember { mutableStateOf(L.arabic) }
    // Saveable, so an open settings panel survives configuration changes.
    var settingsOpen by rememberSaveable { mutableStateOf(false) }
    // bumped after a defaults reset
    var defaultsEpoch by remember { mutableIntStateOf(0) }
    // keyed to the language so the themed content is rebuilt when it changes
    key(arabic) {
    TellerTheme(arabic = arabic, forceTheme = if (dark) "dark" else "light") { isDark ->
        if (settingsOpen) {
            TellerSettings(
                dark = isDark,
                arabic = arabic,
                onArabicChange = { arabic = it },
                onResetDefaults = { defaultsEpoch++ },
                onClose = { settingsOpen = false }
            )
        } else {
            // Gets the reset counter, which takes a new value after each defaults reset.
            TellerHome(
                dark = isDark,
                start = start,
                defaultsEpoch = defaultsEpoch,
                onSettingsClick = { settingsOpen = true }
            )
        }
    }
    }
}
