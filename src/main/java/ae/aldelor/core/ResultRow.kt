package ae.aldelor.core

import java.math.BigDecimal

/**
 * One line of a calculator's output: a label, a formatted value, an optional note,
 * and hints for how prominently and in which tone it should be shown.
 */
data class ResultRow(
    val label: String,
    val value: String,
    val note: String? = null,
    val weight: Weight = Weight.PRIMARY,
    val tone: Tone = Tone.NEUTRAL,
) {
    /** How much space a row earns in the UI. */
    enum class Weight {
        /** The number the whole run is about. */
        HEADLINE,
        /** Working lines, still legible at a glance. */
        PRIMARY,
        /** Supporting context: conversions, audit notes, alternates. */
        DETAIL,
    }

    /** Which way it points. Pure data, no colour values. */
    enum class Tone { NEUTRAL, UP, DOWN }

    /** Plain-text form for copying to a clipboard. */
    val plainText: String
        get() = if (note != null) "$label: $value  ($note)" else "$label: $value"

    /**
     * Tone comes from amount alone. The value text is shown as given and never parsed.
     */
    companion object {
        /** A row whose tone is derived from the direction of [amount]. */
        fun signed(
            label: String,
            value: String,
            amount: BigDecimal,
            note: String? = null,
            weight: Weight = Weight.PRIMARY,
        ) = ResultRow(
            label = label,
            value = value,
            note = note,
            weight = weight,
            tone = when {
                // signum ignores scale, so 0.00 counts as zero and stays NEUTRAL.
                amount.signum() > 0 -> Tone.UP
                amount.signum() < 0 -> Tone.DOWN
                else -> Tone.NEUTRAL
            },
        )
    }
}

/** Every row's plain-text form, joined with newlines — the clipboard payload. */
fun List<ResultRow>.plainText(): String = joinToString("\n") { it.plainText }
