/*
 * Shows the input fields for whichever QR code kind is selected and writes every edit straight
 * back into MutableState holders that the caller owns. Reading kind.value picks one of four
 * layouts: Wi-Fi credentials, a phone number, a contact card, or a free-text box for every other
 * kind. Because the state lives outside this function, values typed under one kind survive
 * switching to another and back.
 */
package ae.aldelor.ui

import ae.aldelor.core.ContactCard
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Being an extension on ColumnScope, this can only be called inside a Column, so each branch's
 * fields stack vertically in that column.
 */
@Composable
internal fun ColumnScope.QRFormContent(
    ssid: MutableState<String>,
    password: MutableState<String>,
    tint: Color,
    security: MutableState<String>,
    text: MutableState<String>,
    kind: MutableState<QRKind>,
    card: MutableState<ContactCard>
) {
    // Reading kind.value here makes Compose recompose this function when the kind changes, which
    // swaps the whole field set.
    when (kind.value) {
        QRKind.WIFI -> {
            OutlinedTextField(
                value = ssid.value,
                onValueChange = { ssid.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Network name (SSID)") },
                singleLine = true
            )
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                singleLine = true
            )
            // Offers three security options; the chosen one is written into security, and tint is
            // used only here.
            Pills(
                listOf("WPA" to "WPA / WPA2 / WPA3", "WEP" to "WEP", "None" to "None"),
                security.value,
                tint,
                { security.value = it }
            )
            Hint("Guests point their phone's camera at the code and join the Wi-Fi without typing the password.")
        }
        // The phone branch and the free-text branch both edit the same text state, so a number
        // typed here is still there after switching to a free-text kind, and the reverse.
        QRKind.PHONE -> {
            NumberField(
                "Phone number",
                text.value,
                { text.value = it }
            )
        }
        QRKind.CONTACT -> {
            // Giving both boxes weight(1f) splits the row's width evenly, so first and last name
            // sit side by side at half width each.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Each keystroke replaces card.value with a copy that differs only in this
                    // field. Assigning a new object is what notifies Compose; changing a field
                    // inside the existing card would not trigger recomposition.
                    labeledField("First name", card.value.first) { card.value = card.value.copy(first = it) }
                }
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    labeledField("Last name", card.value.last) { card.value = card.value.copy(last = it) }
                }
            }
            // The remaining contact fields each take the full width and follow the same
            // copy-and-replace pattern.
            labeledField("Company", card.value.company) { card.value = card.value.copy(company = it) }
            labeledField("Job title", card.value.title) { card.value = card.value.copy(title = it) }
            labeledField("Mobile", card.value.mobile) { card.value = card.value.copy(mobile = it) }
            labeledField("Work phone", card.value.work) { card.value = card.value.copy(work = it) }
            labeledField("Email", card.value.email) { card.value = card.value.copy(email = it) }
            labeledField("Website", card.value.website) { card.value = card.value.copy(website = it) }
            labeledField("Street", card.value.street) { card.value = card.value.copy(street = it) }
            // This uses the same even two-column split as the name row, here for city and country.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    labeledField("City", card.value.city) { card.value = card.value.copy(city = it) }
                }
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    labeledField("Country", card.value.country) { card.value = card.value.copy(country = it) }
                }
            }
            Hint("Phones offer to save the contact as soon as the camera sees the code. Fill in only what you want to share.")
        }
        else -> {
            // Every kind not listed above falls through to this free-text field, labelled with the
            // kind's label.
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 90.dp),
                label = { Text(kind.value.label) },
                maxLines = Int.MAX_VALUE
            )
        }
    }
}

// Full-width, single-line text field labelled with plain text.
@Composable
private fun labeledField(label: String, value: String, onChange: (String) -> Unit) {
    // Because singleLine is true, Enter does not add line breaks. Each card field stays one line,
    // unlike the free-text branch, which can grow.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true
    )
}
