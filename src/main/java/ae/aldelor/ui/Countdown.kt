package ae.aldelor.ui

data class Countdown(val id: String, val title: String, val day: String)
