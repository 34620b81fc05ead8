/*
 * One calculator key: its label, kind, optional icon, a description that defaults to the label,
 * and the action it runs on a Calculator.
 */
package ae.aldelor.ui

import ae.aldelor.core.Calculator

import androidx.compose.ui.graphics.vector.ImageVector

class Key(
    val label: String,
    val kind: KeyKind,
    val icon: ImageVector? = null,
    val description: String = label,
    val press: (Calculator) -> Unit,
)
