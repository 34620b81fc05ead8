/*
 * Callback that calls toggleSign on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val ToggleSignAction: (Calculator) -> Unit = { it.toggleSign() }
