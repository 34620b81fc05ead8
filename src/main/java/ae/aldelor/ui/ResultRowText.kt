/*
 * Formats a row as "label: value", adding the note in parentheses after two spaces when present.
 */
package ae.aldelor.ui

import ae.aldelor.core.ResultRow

internal object ResultRowText : (ResultRow) -> CharSequence {
    override fun invoke(r: ResultRow): CharSequence =
        "${r.label.T()}: ${r.value.T()}${r.note?.let { "  (${it.T()})" } ?: ""}"
}
