@file:JvmName("ResultRowKt")

package ae.aldelor.core

/** Every row's plain-text form, joined with newlines — the clipboard payload. */
fun List<ResultRow>.plainText(): String = joinToString("\n") { it.plainText }
