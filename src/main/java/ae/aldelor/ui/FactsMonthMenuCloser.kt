package ae.aldelor.ui

import androidx.compose.runtime.MutableState

/** Closes the month field dropdown. */
internal class FactsMonthMenuCloser(private val monthMenuOpen: MutableState<Boolean>) {
    operator fun invoke() {
        // Also done directly by each FactsMonthMenu item click.
        monthMenuOpen.value = false
    }
}
