package com.ixrivio.teller

import ae.aldelor.R
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection

/** The calculator page's colours, each for the dark or the light look. */
object Brand {
    fun bg(dark: Boolean): Color = if (dark) Color(0xFF0E1011) else Color(0xFFF4F6F9)
    fun card(dark: Boolean): Color = if (dark) Color(0xFF17181C) else Color(0xFFFFFFFF)
    fun ink(dark: Boolean): Color = if (dark) Color(0xFFF2F3F5) else Color(0xFF15171A)
    fun muted(dark: Boolean): Color = if (dark) Color(0xFFB6BAC2) else Color(0xFF5A6069)
    fun accent(dark: Boolean): Color = if (dark) Color(0xFFFFC857) else Color(0xFFF29917)
    fun soft(dark: Boolean): Color = if (dark) Color(0xFF23252B) else Color(0xFFECEFF3)
}

/** Montserrat Arabic, weights 400 to 800. */
val montserrat = FontFamily(
    Font(R.font.montserrat_arabic_400, FontWeight.Normal),
    Font(R.font.montserrat_arabic_500, FontWeight.Medium),
    Font(R.font.montserrat_arabic_600, FontWeight.SemiBold),
    Font(R.font.montserrat_arabic_700, FontWeight.Bold),
    Font(R.font.montserrat_arabic_800, FontWeight.ExtraBold),
)

/** The mini calculator's figures. */
val condensed = FontFamily(Font(R.font.montserrat_arabic_500, FontWeight.Medium))
val condensedBold = FontFamily(Font(R.font.montserrat_arabic_700, FontWeight.Bold))

/**
 * Right-to-left in Arabic; forceTheme "dark" or "light" picks the look, anything else follows the
 * phone. The content gets whether the look is dark.
 */
@Composable
fun TellerTheme(arabic: Boolean, forceTheme: String, content: @Composable (Boolean) -> Unit) {
    val dark = when (forceTheme) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    CompositionLocalProvider(LocalLayoutDirection provides if (arabic) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        TellerThemeContent(content, dark)()
    }
}
