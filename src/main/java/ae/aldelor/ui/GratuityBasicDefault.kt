/*
 * Holds the basic salary state and the accessors for both the salary and unpaid leave fields.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val gratuityBasicDefault: () -> MutableState<String> = { mutableStateOf("10000") }

internal val gratuityBasicValue: (MutableState<String>) -> String = { it.value }

/**
 * Stores salary text unfiltered, unlike the unpaid days handler below.
 */
internal val gratuityBasicChange: (MutableState<String>) -> (String) -> Unit = { basic ->
    { v ->
        basic.value = v
    }
}

internal val gratuityUnpaidValue: (MutableState<String>) -> String = { it.value }

/**
 * Non-digits are dropped before truncating, so they never use up the four places; for example
 * "1a2-345" becomes "1234", and the largest value is 9999.
 */
internal val gratuityUnpaidChange: (MutableState<String>) -> (String) -> Unit = { unpaid ->
    { v ->
        unpaid.value = v.filter(Char::isDigit).take(4)
    }
}
