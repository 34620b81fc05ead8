/*
 * Converts an amount between two units of one category by passing through the category's base unit
 * with BigDecimal arithmetic, and defines the unit tables that supply each unit's factor and, for
 * temperature, its offset. convert multiplies by the source factor to reach the base amount, then
 * divides by the target factor through Num.divide. Temperature also adds the source offset first
 * and subtracts the target offset last. unit finds a UnitDef by id within a kind's list, and
 * UNIT_ARABIC holds Arabic names keyed by those same ids. convert uses kind only to choose the
 * temperature path and never checks that from and to belong to kind, so callers must pass matching
 * units.
 */
package ae.aldelor.core

import java.math.BigDecimal

/** Converts a value between two units of the same [UnitKind] using their factors. */
object UnitConvert {

    /** Convert [value] from [from] to [to]. Returns null if the division cannot complete. */
    fun convert(value: BigDecimal, from: UnitDef, to: UnitDef, kind: UnitKind): BigDecimal? {
        // Temperature scales have different zero points, so the offset is added before the factor
        // is applied. For example, 100 °C to °F: (100 + 273.15) × 1 = 373.15 on the kelvin scale.
        // Dividing by the Fahrenheit factor 5/9 gives about 671.67, and subtracting 459.67 gives
        // about 212. The order matters: 32 °F gives (32 + 459.67) × 5/9 = 273.15, whereas applying
        // the factor before the offset would not. Only kind selects this branch, so any offsets on
        // the units are applied whenever kind is TEMPERATURE.
        if (kind == UnitKind.TEMPERATURE) {
            // Offset before the factor: (value + fromOffset) * fromFactor, then back.
            val kelvinish = value.add(from.offset).multiply(from.factor)
            // This undoes the forward step in reverse order: it divides by the target factor first
            // and removes the target offset afterwards. A null from Num.divide ends the conversion
            // with null rather than a partial value. FIVE_NINTHS is a rounded decimal, so
            // Fahrenheit and Rankine results can differ from exact values in their last digits.
            val target = Num.divide(kelvinish, to.factor) ?: return null
            // The target offset is subtracted last. Kelvin and Rankine have offset 0, so for them
            // the quotient is already the answer.
            return target.subtract(to.offset)
        }
        // Non-temperature units scale linearly to the base unit. For example, 2 mi to km: 2 ×
        // 1609.344 = 3218.688 m, then 3218.688 / 1000 = 3.218688 km.
        val base = value.multiply(from.factor)
        // Offsets play no part here, so on this path 0 always converts to 0. The result, including
        // a null, comes straight from Num.divide. Every factor in the tables below is non-zero.
        return Num.divide(base, to.factor)
    }

    /** Find a unit by its id within a kind, or null if absent. */
    fun unit(id: String, kind: UnitKind): UnitDef? = kind.units.firstOrNull { it.id == id }
}

/**
 * Unit tables per category.  Each unit carries a multiplicative factor to
 * the category's base unit, plus an offset that is non-zero only for
 * temperature.  All values are BigDecimal.
 */

private const val FIVE_NINTHS = "0.5555555555555555555555555556"

/**
 * Keys must match the ids used in the tables below exactly, including case. "B" is the byte and
 * "bit" the bit, and "kB" and "KiB" are distinct. A unit added to a table without a matching entry
 * here has no Arabic name in this map.
 */
@Suppress("ktlint:standard:max-line-length")
/** Arabic unit display names, keyed by the same ids as the def()-tables
    below.  `UnitDef.displayName` picks them when Arabic names are on. */
val UNIT_ARABIC: Map<String, String> = mapOf(
    // Length
    "km" to "كيلومتر", "m" to "متر", "cm" to "سنتيمتر", "mm" to "مليمتر",
    "um" to "ميكرومتر", "nm" to "نانومتر", "mi" to "ميل",
    "yd" to "ياردة", "ft" to "قدم", "in" to "بوصة", "nmi" to "ميل بحري",
    // Mass
    "t" to "طن متري", "kg" to "كيلوغرام", "g" to "غرام",
    "mg" to "مليغرام", "lb" to "رطل", "oz" to "أونصة", "st" to "ستون",
    "ton_us" to "طن قصير (أمريكي)", "ton_uk" to "طن طويل (بريطاني)",
    "ct" to "قيراط",
    // Area
    "sq_km" to "كيلومتر مربع", "sq_m" to "متر مربع",
    "sq_cm" to "سنتيمتر مربع", "sq_mm" to "مليمتر مربع",
    "ha" to "هكتار", "acre" to "أكر", "dunam" to "دونم",
    "sq_mi" to "ميل مربع", "sq_yd" to "ياردة مربعة",
    "sq_ft" to "قدم مربعة", "sq_in" to "بوصة مربعة",
    // Volume
    "cu_m" to "متر مكعب", "l" to "لتر", "ml" to "مليلتر",
    "cu_cm" to "سنتيمتر مكعب", "us_gal" to "غالون (أمريكي)",
    "us_qt" to "كوارت (أمريكي)", "us_pt" to "باينت (أمريكي)",
    "us_cup" to "كوب (أمريكي)", "us_floz" to "أونصة سائلة (أمريكية)",
    "tbsp" to "ملعقة كبيرة", "tsp" to "ملعقة صغيرة",
    "uk_gal" to "غالون (بريطاني)", "uk_pt" to "باينت (بريطاني)",
    "uk_floz" to "أونصة سائلة (بريطانية)",
    "bbl" to "برميل (نفط)", "cu_ft" to "قدم مكعبة", "cu_in" to "بوصة مكعبة",
    // Temperature
    "celsius" to "درجة مئوية", "kelvin" to "كلفن",
    "fahrenheit" to "فهرنهايت", "rankine" to "رانكين",
    // Speed
    "m_s" to "متر في الثانية", "km_h" to "كيلومتر في الساعة",
    "mph" to "ميل في الساعة", "kn" to "عقدة", "ft_s" to "قدم في الثانية",
    // Data
    "bit" to "بت", "B" to "بايت",
    "kB" to "كيلوبايت", "MB" to "ميغابايت", "GB" to "غيغابايت",
    "TB" to "تيرابايت", "KiB" to "كيبيبايت", "MiB" to "ميبيبايت",
    "GiB" to "غيبيبايت", "TiB" to "تيبيبايت",
    // Energy
    "j" to "جول", "kj" to "كيلوجول", "cal" to "سعرة",
    "kcal" to "كيلو سعرة", "wh" to "واط ساعة", "kwh" to "كيلوواط ساعة",
    "btu" to "وحدة حرارية بريطانية", "ftlb" to "قدم-رطل",
    // Pressure
    "pa" to "باسكال", "kpa" to "كيلوباسكال", "bar" to "بار",
    "mbar" to "مليبار", "atm" to "ضغط جوي",
    "psi" to "رطل لكل بوصة مربعة",
    "mmhg" to "مليمتر زئبق", "inhg" to "بوصة زئبق",
    // Angle
    "deg" to "درجة", "rad" to "راديان", "grad" to "غراد",
    "arcmin" to "دقيقة قوسية", "arcsec" to "ثانية قوسية", "turn" to "دورة"
)

/** Length, to/in metre. */
val LENGTH_UNITS = listOf(
    def("km", "Kilometre", "km", "1000"),
    def("m", "Metre", "m", "1"),
    def("cm", "Centimetre", "cm", "0.01"),
    def("mm", "Millimetre", "mm", "0.001"),
    def("um", "Micrometre", "µm", "0.000001"),
    def("nm", "Nanometre", "nm", "0.000000001"),
    def("mi", "Mile", "mi", "1609.344"),
    def("yd", "Yard", "yd", "0.9144"),
    def("ft", "Foot", "ft", "0.3048"),
    def("in", "Inch", "in", "0.0254"),
    def("nmi", "Nautical mile", "nmi", "1852"),
)

/** Mass, to/in kilogram. */
val MASS_UNITS = listOf(
    def("t", "Tonne", "t", "1000"),
    def("kg", "Kilogram", "kg", "1"),
    def("g", "Gram", "g", "0.001"),
    def("mg", "Milligram", "mg", "0.000001"),
    def("lb", "Pound", "lb", "0.45359237"),
    def("oz", "Ounce", "oz", "0.028349523125"),
    def("st", "Stone", "st", "6.35029318"),
    def("ton_us", "Short ton (US)", "ton (US)", "907.18474"),
    def("ton_uk", "Long ton (UK)", "ton (UK)", "1016.0469088"),
    def("ct", "Carat", "ct", "0.0002"),
)

/** Area, to/in square metre. */
val AREA_UNITS = listOf(
    def("sq_km", "Square kilometre", "km\u00B2", "1000000"),
    def("sq_m", "Square metre", "m\u00B2", "1"),
    def("sq_cm", "Square centimetre", "cm\u00B2", "0.0001"),
    def("sq_mm", "Square millimetre", "mm\u00B2", "0.000001"),
    def("ha", "Hectare", "ha", "10000"),
    def("acre", "Acre", "ac", "4046.8564224"),
    def("dunam", "Dunam", "dunam", "1000"),
    def("sq_mi", "Square mile", "mi\u00B2", "2589988.110336"),
    def("sq_yd", "Square yard", "yd\u00B2", "0.83612736"),
    def("sq_ft", "Square foot", "ft\u00B2", "0.09290304"),
    def("sq_in", "Square inch", "in\u00B2", "0.00064516"),
)

/** Volume, to/in litre. */
val VOLUME_UNITS = listOf(
    def("cu_m", "Cubic metre", "m\u00B3", "1000"),
    def("l", "Litre", "L", "1"),
    def("ml", "Millilitre", "mL", "0.001"),
    def("cu_cm", "Cubic centimetre", "cm\u00B3", "0.001"),
    def("us_gal", "Gallon (US)", "gal", "3.785411784"),
    def("us_qt", "Quart (US)", "qt", "0.946352946"),
    def("us_pt", "Pint (US)", "pt", "0.473176473"),
    def("us_cup", "Cup (US)", "cup", "0.2365882365"),
    def("us_floz", "Fluid ounce (US)", "fl oz", "0.0295735295625"),
    def("tbsp", "Tablespoon", "tbsp", "0.01478676478125"),
    def("tsp", "Teaspoon", "tsp", "0.00492892159375"),
    def("uk_gal", "Gallon (UK)", "gal", "4.54609"),
    def("uk_pt", "Pint (UK)", "pt", "0.56826125"),
    def("uk_floz", "Fluid ounce (UK)", "fl oz", "0.0284130625"),
    def("bbl", "Barrel (oil)", "bbl", "158.987294928"),
    def("cu_ft", "Cubic foot", "ft\u00B3", "28.316846592"),
    def("cu_in", "Cubic inch", "in\u00B3", "0.016387064"),
)

/** Temperature: to kelvin via (value + offset) x factor; offset only here. */
val TEMPERATURE_UNITS = listOf(
    UnitDef("celsius", "Celsius", "\u00B0C", BigDecimal("1"), BigDecimal("273.15")),
    UnitDef("kelvin", "Kelvin", "K", BigDecimal("1"), BigDecimal("0")),
    UnitDef("fahrenheit", "Fahrenheit", "\u00B0F", BigDecimal(FIVE_NINTHS), BigDecimal("459.67")),
    UnitDef("rankine", "Rankine", "\u00B0R", BigDecimal(FIVE_NINTHS), BigDecimal("0")),
)

/** Speed, to/in metre per second. */
val SPEED_UNITS = listOf(
    def("m_s", "Metre per second", "m/s", "1"),
    def("km_h", "Kilometre per hour", "km/h", "0.2777777777777777777777777778"),
    def("mph", "Mile per hour", "mph", "0.44704"),
    def("kn", "Knot", "kn", "0.5144444444444444444444444444"),
    def("ft_s", "Foot per second", "ft/s", "0.3048"),
)

/** Data, to/in byte (decimal SI + binary IEC). */
val DATA_UNITS = listOf(
    def("bit", "Bit", "bit", "0.125"),
    def("B", "Byte", "B", "1"),
    def("kB", "Kilobyte", "kB", "1000"),
    def("MB", "Megabyte", "MB", "1000000"),
    def("GB", "Gigabyte", "GB", "1000000000"),
    def("TB", "Terabyte", "TB", "1000000000000"),
    def("KiB", "Kibibyte", "KiB", "1024"),
    def("MiB", "Mebibyte", "MiB", "1048576"),
    def("GiB", "Gibibyte", "GiB", "1073741824"),
    def("TiB", "Tebibyte", "TiB", "1099511627776"),
)

/** Energy, to/in joule. */
val ENERGY_UNITS = listOf(
    def("j", "Joule", "J", "1"),
    def("kj", "Kilojoule", "kJ", "1000"),
    def("cal", "Calorie", "cal", "4.184"),
    def("kcal", "Kilocalorie", "kcal", "4184"),
    def("wh", "Watt-hour", "Wh", "3600"),
    def("kwh", "Kilowatt-hour", "kWh", "3600000"),
    def("btu", "British thermal unit", "BTU", "1055.05585262"),
    def("ftlb", "Foot-pound", "ft\u00B7lb", "1.3558179483314004"),
)

/** Pressure, to/in pascal. */
val PRESSURE_UNITS = listOf(
    def("pa", "Pascal", "Pa", "1"),
    def("kpa", "Kilopascal", "kPa", "1000"),
    def("bar", "Bar", "bar", "100000"),
    def("mbar", "Millibar", "mbar", "100"),
    def("atm", "Atmosphere", "atm", "101325"),
    def("psi", "Pound per square inch", "psi", "6894.757293168361"),
    def("mmhg", "Millimetre of mercury", "mmHg", "133.322387415"),
    def("inhg", "Inch of mercury", "inHg", "3386.388640341"),
)

/** Angle, to/in degree. */
val ANGLE_UNITS = listOf(
    def("deg", "Degree", "\u00B0", "1"),
    def("rad", "Radian", "rad", "57.29577951308232087679815481"),
    def("grad", "Gradian", "grad", "0.9"),
    def("arcmin", "Arcminute", "\u2032", "0.0166666666666666666666666667"),
    def("arcsec", "Arcsecond", "\u2033", "0.0002777777777777777777777778"),
    def("turn", "Turn", "turn", "360"),
)

/**
 * Builds the UnitDef for every table except temperature, passing no offset argument. Temperature
 * calls the constructor directly so it can supply its offsets. The factor is parsed from a string,
 * so BigDecimal keeps the written digits exactly, such as 0.3048, instead of a binary
 * approximation from a double. A malformed factor string throws NumberFormatException when the
 * tables are first initialised.
 */
private fun def(
    id: String,
    name: String,
    symbol: String,
    factor: String,
) = UnitDef(id, name, symbol, BigDecimal(factor))
