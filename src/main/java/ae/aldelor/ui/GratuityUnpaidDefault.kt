/*
 * Holds the unpaid leave default of "0" and the read and write accessors for the start and end
 * work dates.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

/**
 * Zero is stored as text, matching the digit-only handler.
 */
internal val gratuityUnpaidDefault: () -> MutableState<String> = { mutableStateOf("0") }

internal val gratuityStartValue: (MutableState<LocalDate>) -> LocalDate = { it.value }

internal val gratuityStartChange: (MutableState<LocalDate>) -> (LocalDate) -> Unit = { start -> { d ->
    start.value = d
} }

internal val gratuityEndValue: (MutableState<LocalDate>) -> LocalDate = { it.value }

/**
 * Any date is accepted, including one before the start date.
 */
internal val gratuityEndChange: (MutableState<LocalDate>) -> (LocalDate) -> Unit = { end -> { d ->
    end.value = d
} }
