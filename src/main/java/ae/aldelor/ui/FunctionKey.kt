package ae.aldelor.ui

import ae.aldelor.core.Calculator

/** One tappable key: label, description, enabled flag and press handler. */
internal class FunctionKey(
    val label: String,
    val description: String,
    val enabled: Boolean = true,
    val press: (Calculator) -> Unit,
)
