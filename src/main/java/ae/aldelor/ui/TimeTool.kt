package ae.aldelor.ui

/** Which time section is open. */
internal enum class TimeTool { SHIFT, BETWEEN, ZONES }
