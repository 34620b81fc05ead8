/*
 * Callback that calls equals on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val EqualsAction: (Calculator) -> Unit = { it.equals() }
