package ae.aldelor.ui

import androidx.compose.runtime.MutableState

/** Digits-only year input (max 4). */
internal class FactsYearFilter(private val finderYear: MutableState<String>) {
    operator fun invoke(raw: String) {
        // Keeps only the digits, then the first four of them, so "20a245" is stored as "2024".
        finderYear.value = raw.filter(Char::isDigit).take(4)
    }
}
