package ae.aldelor.ui

import androidx.compose.runtime.MutableState

/** Opens the month field dropdown. */
internal class FactsMonthMenuOpener(private val monthMenuOpen: MutableState<Boolean>) {
    operator fun invoke() {
        // The menu stays open until the closer or an item click clears it.
        monthMenuOpen.value = true
    }
}
