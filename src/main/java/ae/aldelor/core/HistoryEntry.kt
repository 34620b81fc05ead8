/*
 * Holds one saved history record; id defaults to 0, createdAt to creation time.
 */
package ae.aldelor.core

data class HistoryEntry(
    val id: Long = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val module: String,
    val title: String,
    val summary: String,
    val detail: String,
    val pinned: Boolean = false,
)
