/*
 * Holds the gold price input state and a click handler that copies a price into the threshold
 * field.
 */
package ae.aldelor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val charityGoldPriceDefault: () -> MutableState<String> = { mutableStateOf("") }

/**
 * Returns the raw, unparsed text, so callers must parse it themselves.
 */
internal val charityGoldPriceValue: (MutableState<String>) -> String = { it.value }

/**
 * Curried so the handler can be built once per recomposition; it overwrites any threshold the user
 * typed.
 */
internal val charityBuyClick: (java.math.BigDecimal, MutableState<String>) -> () -> Unit = { price, threshold ->
    {
        threshold.value = price.toWholeString()
    }
}

/** The number without grouping, rounded to whole units. */
private fun java.math.BigDecimal.toWholeString(): String = ae.aldelor.core.Num.string(this, 0, false)
