package ae.aldelor.ui

/** Shared change handler that ignores its input. */
private object AnswerFieldNoOp : (String) -> Unit {
    /**
     * Ignores every edit, and one shared instance serves all callers.
     */
    override fun invoke(v: String) = Unit
}
