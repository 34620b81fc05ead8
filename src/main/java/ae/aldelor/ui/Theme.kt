/*
 * Wraps app content in a Material 3 theme whose colours come from one of two fixed schemes and
 * whose type scale comes from KhTypography. The dark flag picks the scheme and, unless the caller
 * passes it, follows the system dark-mode setting. When Loc.arabic is true, the type scale first
 * passes through joined, so every text style ends up with zero letter spacing. Nothing is cached:
 * each composition of AldeLorTheme builds the joined typography again.
 */
package ae.aldelor.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Both schemes take their primary colour from the percent section's tint.
private val DarkColours = darkColorScheme(
    primary = Tints.percent,
    background = Color(0xFF0E1011), onBackground = Color(0xFFF2F3F5),
    surface = Color(0xFF17181C), onSurface = Color(0xFFF2F3F5),
    surfaceVariant = Color(0xFF23252B), onSurfaceVariant = Color(0xFFB6BAC2),
    outline = Color(0xFF3A3D45),
)

/**
 * Overrides the same roles as the dark scheme, so the two stay parallel; every role not named here
 * keeps the Material light default.
 */
private val LightColours = lightColorScheme(
    primary = Tints.percent,
    background = Color(0xFFF4F6F9), onBackground = Color(0xFF15171A),
    surface = Color(0xFFFFFFFF), onSurface = Color(0xFF15171A),
    surfaceVariant = Color(0xFFECEFF3), onSurfaceVariant = Color(0xFF5A6069),
    outline = Color(0xFFD3D8DE),
)

/**
 * Only nine of the fifteen Material slots are set here; the rest keep library defaults, and joined
 * still zeroes their spacing because it copies all fifteen.
 */
private val KhTypography = Typography(
    displayLarge = TextStyle(fontSize = 44.sp, fontWeight = FontWeight.Light),
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold),
    titleLarge = TextStyle(fontSize = 21.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(fontSize = 16.sp),
    bodyMedium = TextStyle(fontSize = 15.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold),
    labelSmall = TextStyle(fontSize = 12.sp, fontFamily = FontFamily.Default),
)

/** Arabic script is written joined, and letter spacing pulls its letters apart. Zeroing the
 *  tracking of every style here joins the whole app at once; it is applied only while an
 *  Arabic interface is running. */
private fun joined(t: Typography): Typography = Typography(
    displayLarge = t.displayLarge.copy(letterSpacing = 0.sp),
    displayMedium = t.displayMedium.copy(letterSpacing = 0.sp),
    displaySmall = t.displaySmall.copy(letterSpacing = 0.sp),
    headlineLarge = t.headlineLarge.copy(letterSpacing = 0.sp),
    headlineMedium = t.headlineMedium.copy(letterSpacing = 0.sp),
    headlineSmall = t.headlineSmall.copy(letterSpacing = 0.sp),
    titleLarge = t.titleLarge.copy(letterSpacing = 0.sp),
    titleMedium = t.titleMedium.copy(letterSpacing = 0.sp),
    titleSmall = t.titleSmall.copy(letterSpacing = 0.sp),
    bodyLarge = t.bodyLarge.copy(letterSpacing = 0.sp),
    bodyMedium = t.bodyMedium.copy(letterSpacing = 0.sp),
    bodySmall = t.bodySmall.copy(letterSpacing = 0.sp),
    labelLarge = t.labelLarge.copy(letterSpacing = 0.sp),
    labelMedium = t.labelMedium.copy(letterSpacing = 0.sp),
    labelSmall = t.labelSmall.copy(letterSpacing = 0.sp),
)

/**
 * Because isSystemInDarkTheme is a default argument, it is read during composition, and a caller
 * can force either scheme by passing dark.
 */
@Composable
fun AldeLorTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // Colours and typography are both set here, and content reads them through
    // MaterialTheme.colorScheme and MaterialTheme.typography.
    MaterialTheme(
        colorScheme = if (dark) DarkColours else LightColours,
        typography = if (Loc.arabic) joined(KhTypography) else KhTypography,
        content = content,
    )
}
