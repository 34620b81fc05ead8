/*
 * Names the kinds of QR content, each with its display label.
 */
package ae.aldelor.ui

internal enum class QRKind(val label: String) {
    LINK("Link"), TEXT("Text"), WIFI("Wi-Fi"), PHONE("Phone"), CONTACT("Contact"),
}
