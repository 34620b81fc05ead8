/*
 * Callback that calls backspace on whichever calculator it receives; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val BackspaceAction: (Calculator) -> Unit = { it.backspace() }
