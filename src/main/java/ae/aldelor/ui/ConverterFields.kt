/*
 * Holds the converter screen's editable state as Compose state: the mode, the unit kind, the
 * amount strings and the currency pair, each seeded from stored settings with fallbacks. Unit
 * choices are kept per kind. A kind the user has not chosen falls back to DEFAULT_PAIRS, and then
 * to its first and last units. An id that UnitConvert cannot resolve falls back to the kind's
 * first unit. unitKind and currencyOr normalise stored values and fall back to defaults when a
 * value is missing or malformed.
 */
package ae.aldelor.ui

import ae.aldelor.core.Store
import ae.aldelor.core.UnitConvert
import ae.aldelor.core.UnitDef
import ae.aldelor.core.UnitKind
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

class ConverterFields(store: Store) {
    /**
     * A missing or unknown "tab.converter" value opens in UNITS mode.
     */
    var mode by mutableStateOf(ConverterMode.from(store.setting("tab.converter")))
    var kind by mutableStateOf(unitKind(store.setting("converter.kind")))
    var amount by mutableStateOf("1")
    var money by mutableStateOf("100")
    /**
     * A stored code such as " aed" becomes "AED", and anything that is not three letters gives the
     * default.
     */
    var payFrom by mutableStateOf(currencyOr(store.setting("converter.currency.from"), "AED"))
    var payTo by mutableStateOf(currencyOr(store.setting("converter.currency.to"), "USD"))
    /**
     * Holds only the kinds the user has chosen, and writes to it recompose any readers.
     */
    private val pairs = mutableStateMapOf<UnitKind, Pair<String, String>>()

    fun fromUnit(kind: UnitKind): UnitDef = resolve(kind, pair(kind).first)
    fun toUnit(kind: UnitKind): UnitDef = resolve(kind, pair(kind).second)

    /**
     * Each side defaults to the current pair, so choose(MASS, from = "g") on an untouched kind
     * stores g to lb.
     */
    fun choose(kind: UnitKind, from: String = pair(kind).first, to: String = pair(kind).second) {
        pairs[kind] = from to to
    }

    private fun pair(kind: UnitKind): Pair<String, String> =
        pairs[kind] ?: DEFAULT_PAIRS[kind] ?: (kind.units.first().id to kind.units.last().id)

    private fun resolve(kind: UnitKind, id: String): UnitDef =
        UnitConvert.unit(id, kind) ?: kind.units.first()
}

/** The pair each kind opens with until the user picks its units. */
internal val DEFAULT_PAIRS: Map<UnitKind, Pair<String, String>> = mapOf(
    UnitKind.LENGTH to ("km" to "mi"),
    UnitKind.MASS to ("kg" to "lb"),
    UnitKind.AREA to ("sq_m" to "sq_ft"),
    UnitKind.VOLUME to ("l" to "us_gal"),
    UnitKind.TEMPERATURE to ("celsius" to "fahrenheit"),
    UnitKind.SPEED to ("km_h" to "mph"),
    UnitKind.DATA to ("MB" to "GB"),
    UnitKind.ENERGY to ("kcal" to "kj"),
    UnitKind.PRESSURE to ("bar" to "psi"),
    UnitKind.ANGLE to ("deg" to "rad"),
)

/** The kind a stored name names (any case); LENGTH for a missing or unknown one. */
internal fun unitKind(name: String?): UnitKind =
    UnitKind.entries.firstOrNull { it.name.equals(name?.trim(), ignoreCase = true) } ?: UnitKind.LENGTH

/** A stored currency code, upper-cased, or [default] when it is missing or not three letters. */
internal fun currencyOr(code: String?, default: String): String =
    code?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.length == 3 && it.all { c -> c in 'A'..'Z' } } ?: default
