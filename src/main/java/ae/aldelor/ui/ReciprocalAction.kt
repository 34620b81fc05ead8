/*
 * Callback that calls reciprocal on the calculator passed to it; file-private.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

private val ReciprocalAction: (Calculator) -> Unit = { it.reciprocal() }
