/*
 * Turns a content lambda that takes the dark flag into a no-argument composable that passes it
 * that flag.
 */
package com.ixrivio.teller

import androidx.compose.runtime.Composable

internal class TellerThemeContent(
    private val content: @Composable (Boolean) -> Unit,
    private val dark: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        content(dark)
    }
}
