package ae.aldelor.core

/**
 * A contact card that renders as vCard 3.0 text, built in memory.
 */
data class ContactCard(
    val first: String = "",
    val last: String = "",
    val company: String = "",
    val title: String = "",
    val mobile: String = "",
    val work: String = "",
    val email: String = "",
    val website: String = "",
    val street: String = "",
    val city: String = "",
    val country: String = "",
) {
    /** The vCard text, or "" when there is nothing worth saving. */
    val vCard: String
        get() {
            /** Property-value escaping — backslash first, or it doubles. */
            fun esc(s: String) = s.trim()
                .replace("\\", "\\\\")
                .replace(",", "\\,")
                .replace(";", "\\;")
                .replace("\n", "\\n")

            /** Numbers stripped to digits and plus signs, so a space or dash
             *  typed in never breaks dialling. */
            fun tel(s: String): String = s.filter { it.isDigit() || it == '+' }

            val personal = listOf(first, last).map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
            val fn = personal.ifEmpty { company.trim() }
            // A work number, website or address alone is not worth saving. A mobile typed only as
            // dashes and spaces counts as empty.
            if (fn.isEmpty() && tel(mobile).isEmpty() && email.isBlank()) return ""

            // vCard lines end in CRLF. The join leaves no line break after END:VCARD.
            return buildList {
                add("BEGIN:VCARD")
                add("VERSION:3.0")
                // N is family;given — clean escaped parts, not one joined string.
                add("N:${esc(last)};${esc(first)};;;")
                // No name or company: fall back to the mobile number, then the email.
                add("FN:${esc(fn.ifEmpty { tel(mobile).ifEmpty { email } })}")
                if (company.isNotBlank()) add("ORG:${esc(company)}")
                if (title.isNotBlank()) add("TITLE:${esc(title)}")
                // Filtered numbers hold only digits and plus signs, so they need no escaping.
                if (tel(mobile).isNotEmpty()) add("TEL;TYPE=CELL:${tel(mobile)}")
                if (tel(work).isNotEmpty()) add("TEL;TYPE=WORK,VOICE:${tel(work)}")
                if (email.isNotBlank()) add("EMAIL;TYPE=INTERNET:${esc(email)}")
                if (website.isNotBlank()) add("URL:${esc(website)}")
                if ((street + city + country).isNotBlank()) {
                    // ADR parts run box;extended;street;locality;region;postal code;country, so
                    // region and postal code stay empty. Any non-blank part writes the whole line.
                    add("ADR;TYPE=WORK:;;${esc(street)};${esc(city)};;;${esc(country)}")
                }
                add("END:VCARD")
            }.joinToString("\r\n")
        }
}
