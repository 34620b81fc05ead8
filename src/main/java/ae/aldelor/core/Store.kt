/*
 * Persists the app's local data in one SQLite database and reports storage failures through return
 * values rather than exceptions. Writes go through a compiled statement and reads through a cursor
 * mapped row by row. Both paths run inside a guard that turns a RuntimeException into a false,
 * null, zero or empty result and keeps its message in lastError. The schema is applied
 * idempotently whenever the helper creates, upgrades or downgrades, and a column check adds
 * deleted_at to older notes tables. Notes are soft-deleted by stamping deleted_at, and the rates
 * for one base are replaced as a whole inside a transaction.
 */
package ae.aldelor.core

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteStatement
import java.math.BigDecimal
import java.util.Locale

/**
 * Local SQLite persistence: tool history, holidays, events, notes with trash,
 * settings and exchange rates.
 */
class Store(context: Context) : SQLiteOpenHelper(
    context.applicationContext,
    DATABASE_NAME,
    null,
    SCHEMA_VERSION,
) {

    /** Message of the last storage failure, or null if none has occurred yet. */
    @Volatile
    var lastError: String? = null
        /**
         * Only guarded writes this. It is volatile so a failure recorded on one thread is visible
         * to a caller reading it on another, and it keeps the most recent message until the next
         * failure replaces it.
         */
        private set

    init {
        // Set in the constructor so the mode is requested before the helper opens the database on
        // the first readableDatabase or writableDatabase access.
        setWriteAheadLoggingEnabled(true)
    }

    override fun onConfigure(db: SQLiteDatabase) {
        // The helper calls this on every open, before onCreate or onUpgrade, so these connection
        // settings apply to each connection.
        db.setForeignKeyConstraintsEnabled(true)
        db.execSQL("PRAGMA synchronous = NORMAL;")
    }

    override fun onCreate(db: SQLiteDatabase) {
        // A fresh database uses the same path as an upgrade, so both end with an identical schema.
        createSchema(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // No version-by-version steps are needed. CREATE ... IF NOT EXISTS leaves existing tables
        // alone, and the notes migration adds only the missing column.
        createSchema(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Re-applies the idempotent schema instead of failing on open.
        createSchema(db)
    }

    private fun createSchema(db: SQLiteDatabase) {
        // SCHEMA comes first so the notes table exists before its columns are inspected.
        for (statement in SCHEMA) {
            db.execSQL(statement)
        }
        // On a new database the notes table is created with deleted_at, so the migration yields no
        // statements. On an older table that lacks the column, it yields one ALTER.
        for (statement in notesMigration(noteColumns(db))) {
            db.execSQL(statement)
        }
        // This index must follow the migration because it references deleted_at, which older
        // tables only gain through the ALTER.
        db.execSQL(INDEX_NOTES_DELETED)
        // INSERT OR REPLACE keeps a single schema_version row in meta, overwritten on every pass.
        db.execSQL(
            "INSERT OR REPLACE INTO meta (key, value) VALUES (?, ?);",
            arrayOf("schema_version", SCHEMA_VERSION.toString()),
        )
    }

    private fun noteColumns(db: SQLiteDatabase): List<String> =
        db.rawQuery("PRAGMA table_info(notes);", null).use { cursor ->
            val nameColumn = cursor.getColumnIndexOrThrow("name")
            buildList(cursor.count) {
                while (cursor.moveToNext()) {
                    add(cursor.getString(nameColumn))
                }
            }
        }

    // region Low-level helpers

    private fun run(sql: String, args: List<Any?> = emptyList()): Boolean =
        statement(sql, args) { it.execute(); true } ?: false

    /**
     * executeInsert reports failure as -1. Mapping that to null means a null result covers both a
     * thrown error and a rejected insert.
     */
    private fun insert(sql: String, args: List<Any?> = emptyList()): Long? =
        statement(sql, args) { it.executeInsert() }?.takeIf { it != -1L }

    /**
     * Yields the number of rows changed, or null if the statement failed.
     */
    private fun update(sql: String, args: List<Any?> = emptyList()): Int? =
        statement(sql, args) { it.executeUpdateDelete() }

    /**
     * Runs one compiled statement against the writable database, closing it whether
     * the body succeeds or throws.
     */
    private fun <T> statement(sql: String, args: List<Any?>, body: (SQLiteStatement) -> T): T? =
        guarded {
            // Every write compiles against writableDatabase, and use closes the statement even
            // when binding or the body throws.
            writableDatabase.compileStatement(sql).use { statement ->
                bindAll(statement, args)
                body(statement)
            }
        }

    private fun <T> query(sql: String, args: List<Any?> = emptyList(), row: (Cursor) -> T): List<T> =
        guarded {
            // Each argument is converted with toString, so ids, flags and limits are all bound as
            // text here, unlike writes, which bind typed values through bindAll.
            val selectArgs = args.map { it.toString() }.toTypedArray()
            // use closes the cursor after all rows are read or when row throws, and the guard then
            // returns an empty list.
            readableDatabase.rawQuery(sql, selectArgs).use { cursor ->
                buildList(cursor.count) {
                    while (cursor.moveToNext()) {
                        add(row(cursor))
                    }
                }
            }
        } ?: emptyList()

    /** Runs [body]; a RuntimeException is recorded in [lastError] and yields null. */
    private fun <T> guarded(body: () -> T?): T? =
        try {
            // Only RuntimeException is caught, which includes the SQLite exceptions thrown by the
            // platform database classes. Checked exceptions and errors propagate.
            body()
        } catch (error: RuntimeException) {
            // Falls back to toString when the exception has no message, so lastError is never left
            // null after a failure.
            lastError = error.message ?: error.toString()
            null
        }

    private fun bindAll(statement: SQLiteStatement, args: List<Any?>) {
        // SQLite parameters are 1-based, so the first list element binds to position 1.
        args.forEachIndexed { index, value ->
            val position = index + 1
            // Booleans become 1 or 0 to match the INTEGER flag columns. Null and any type not
            // listed, such as Float or BigDecimal, are bound as NULL, which is why rates are
            // passed as strings.
            when (value) {
                is Boolean -> statement.bindLong(position, if (value) 1L else 0L)
                is Long -> statement.bindLong(position, value)
                is Int -> statement.bindLong(position, value.toLong())
                is Double -> statement.bindDouble(position, value)
                is String -> statement.bindString(position, value)
                else -> statement.bindNull(position)
            }
        }
    }

    /**
     * Reads a NULL column as an empty string, so mapped rows never carry null text.
     */
    private fun Cursor.string(column: Int): String = getString(column) ?: ""

    // endregion
    // region Tool history

    fun addHistory(entry: HistoryEntry): Boolean =
        run(
            "INSERT INTO history (created_at, module, title, summary, detail, pinned)\n" +
                "VALUES (?, ?, ?, ?, ?, ?);",
            listOf(entry.createdAt, entry.module, entry.title, entry.summary, entry.detail, entry.pinned),
        )

    /**
     * Both filters are optional, and the limit caps the number of rows returned.
     */
    fun history(module: String? = null, search: String = "", limit: Int = 500): List<HistoryEntry> {
        // WHERE 1 = 1 lets each optional filter append " AND ..." without tracking whether it is
        // the first condition.
        val sql = StringBuilder(
            "SELECT id, created_at, module, title, summary, detail, pinned FROM history WHERE 1 = 1",
        )
        val args = mutableListOf<Any?>()
        if (!module.isNullOrEmpty()) {
            sql.append(" AND module = ?")
            args.add(module)
        }
        // Surrounding whitespace is ignored. A search of "  tax " matches any title, summary or
        // detail containing "tax", and a blank search adds no condition.
        val query = search.trim()
        if (query.isNotEmpty()) {
            sql.append(" AND (title LIKE ? OR summary LIKE ? OR detail LIKE ?)")
            // The same "%query%" pattern is bound once for each of the three LIKE placeholders.
            repeat(3) { args.add("%$query%") }
        }
        // Pinned entries come first, newest first within each group.
        sql.append(" ORDER BY pinned DESC, created_at DESC LIMIT ?;")
        // A limit of 0 or below becomes 1, so at least one row can be returned.
        args.add(limit.coerceAtLeast(1))
        return query(sql.toString(), args) { cursor ->
            HistoryEntry(
                id = cursor.getLong(0),
                createdAt = cursor.getLong(1),
                module = cursor.string(2),
                title = cursor.string(3),
                summary = cursor.string(4),
                detail = cursor.string(5),
                pinned = cursor.getInt(6) != 0,
            )
        }
    }

    /**
     * A failed query yields an empty list, and that is reported as a count of 0.
     */
    fun historyCount(): Int =
        query("SELECT COUNT(*) FROM history;") { it.getInt(0) }.firstOrNull() ?: 0

    /**
     * Succeeds even when no row has this id, because run does not report the number of rows
     * affected.
     */
    fun setPinned(id: Long, pinned: Boolean): Boolean =
        run("UPDATE history SET pinned = ? WHERE id = ?;", listOf(pinned, id))

    fun deleteHistory(id: Long): Boolean =
        run("DELETE FROM history WHERE id = ?;", listOf(id))

    /** [keepPinned] preserves pinned entries. */
    fun clearHistory(keepPinned: Boolean = true): Boolean =
        if (keepPinned) run("DELETE FROM history WHERE pinned = 0;") else run("DELETE FROM history;")

    // endregion
    // region Holidays

    fun addHoliday(holiday: Holiday): Boolean =
        run(UPSERT_HOLIDAY, listOf(holiday.key, holiday.name))

    /**
     * Removing a key that is absent still returns true.
     */
    fun deleteHoliday(key: String): Boolean =
        run("DELETE FROM holidays WHERE key = ?;", listOf(key))

    /**
     * Keys sort as text, in ascending order.
     */
    fun holidays(): List<Holiday> =
        query("SELECT key, name FROM holidays ORDER BY key ASC;") { cursor ->
            Holiday(cursor.string(0), cursor.string(1))
        }

    // endregion
    // region Events

    fun setEvent(key: String, text: String): Boolean {
        // Trimming means a blank or whitespace-only text removes the event rather than storing an
        // empty one.
        val trimmed = text.trim()
        if (trimmed.isEmpty()) {
            return run("DELETE FROM events WHERE key = ?;", listOf(key))
        }
        // INSERT OR REPLACE on the key primary key keeps at most one event per key.
        return run(UPSERT_EVENT, listOf(key, trimmed))
    }

    /**
     * Keys are unique by the primary key, so toMap never drops a row.
     */
    fun events(): Map<String, String> =
        query("SELECT key, text FROM events;") { cursor -> cursor.string(0) to cursor.string(1) }
            .toMap()

    // endregion
    // region Notes (content-block documents)

    fun createNote(note: Note = Note()): Note? {
        // The id column is not bound, so SQLite assigns it, and insert returns that new row id.
        val id = insert(
            "INSERT INTO notes (created_at, updated_at, pinned, blocks, search)\n" +
                "VALUES (?, ?, ?, ?, ?);",
            listOf(note.createdAt, note.updatedAt, note.pinned, note.encodeBlocks(), note.searchText),
        )
        // The returned copy carries the assigned id and is always live (deletedAt null), or the
        // result is null when the insert failed.
        return id?.let { note.copy(id = it, deletedAt = null) }
    }

    /**
     * created_at and deleted_at are left untouched, so updating a trashed note keeps it in the
     * trash.
     */
    fun updateNote(note: Note): Boolean =
        run(
            "UPDATE notes SET updated_at = ?, pinned = ?, blocks = ?, search = ? WHERE id = ?;",
            listOf(note.updatedAt, note.pinned, note.encodeBlocks(), note.searchText, note.id),
        )

    /**
     * Permanent removal, whether or not the note is in the trash.
     */
    fun deleteNote(id: Long): Boolean =
        run("DELETE FROM notes WHERE id = ?;", listOf(id))

    /**
     * The deleted_at IS NULL guard keeps the original trash time when a note is trashed twice, and
     * the call still returns true.
     */
    fun moveNoteToTrash(id: Long): Boolean =
        run(
            "UPDATE notes SET deleted_at = ? WHERE id = ? AND deleted_at IS NULL;",
            listOf(System.currentTimeMillis(), id),
        )

    /**
     * No state check is made, so restoring a live note is a no-op that returns true.
     */
    fun restoreNote(id: Long): Boolean =
        run("UPDATE notes SET deleted_at = NULL WHERE id = ?;", listOf(id))

    fun notes(search: String = "", limit: Int = 1000): List<Note> {
        // Both list functions share the builder and differ only in the trashed flag.
        val query = noteListQuery(trashed = false, search = search, limit = limit)
        return query(query.sql, query.args) { cursor -> noteAt(cursor) }
    }

    fun trashedNotes(search: String = "", limit: Int = 1000): List<Note> {
        val query = noteListQuery(trashed = true, search = search, limit = limit)
        return query(query.sql, query.args) { cursor -> noteAt(cursor) }
    }

    /**
     * Unlike the list queries, this returns a note whether it is live or trashed.
     */
    fun note(id: Long): Note? =
        query(
            "SELECT $NOTE_COLUMNS FROM notes WHERE id = ? LIMIT 1;",
            listOf(id),
        ) { cursor ->
            noteAt(cursor)
        }.firstOrNull()

    fun noteCount(): Int =
        query("SELECT COUNT(*) FROM notes WHERE deleted_at IS NULL;") { it.getInt(0) }
            .firstOrNull() ?: 0

    fun trashCount(): Int =
        query("SELECT COUNT(*) FROM notes WHERE deleted_at IS NOT NULL;") { it.getInt(0) }
            .firstOrNull() ?: 0

    /**
     * Returns how many notes were purged, or 0 when the delete failed.
     */
    fun emptyTrash(): Int =
        update("DELETE FROM notes WHERE deleted_at IS NOT NULL;") ?: 0

    // endregion
    // region Settings

    fun setting(key: String): String? =
        query("SELECT value FROM settings WHERE key = ?;", listOf(key)) { cursor ->
            cursor.string(0)
        }.firstOrNull()

    fun setSetting(key: String, value: String): Boolean =
        run(UPSERT_SETTING, listOf(key, value))

    fun setting(key: String, default: Boolean): Boolean {
        // A missing or unreadable key yields the default.
        val value = setting(key) ?: return default
        // Only "1" or "true" in any letter case read as true. A stored "yes" or "0" reads as
        // false.
        return value == "1" || value.lowercase(Locale.ROOT) == "true"
    }

    /**
     * Stored as "1" or "0", which the reader above maps back to the flag.
     */
    fun setSetting(key: String, value: Boolean): Boolean =
        setSetting(key, if (value) "1" else "0")

    // endregion
    // region Rates

    fun saveRates(table: RateTable): Boolean {
        // Codes are normalised the same way, so " usd " is stored under "USD" and rateTable finds
        // it with any casing.
        val base = table.base.trim().uppercase()
        // An empty table is rejected before the delete, so a bad payload cannot wipe the stored
        // rates for a base.
        if (base.isEmpty() || table.rates.isEmpty()) {
            return false
        }
        val saved = guarded {
            val database = writableDatabase
            database.beginTransaction()
            try {
                // Clearing the base first drops any code that is absent from the new table instead
                // of leaving it stale.
                database.execSQL("DELETE FROM rates WHERE base = ?;", arrayOf<Any?>(base))
                database.compileStatement(UPSERT_RATE).use { stmt ->
                    for ((code, rate) in table.rates) {
                        // One compiled statement is reused for every code, and clearing the
                        // bindings stops values from carrying over between rows.
                        stmt.clearBindings()
                        bindAll(
                            stmt,
                            listOf(
                                base, code.trim().uppercase(), rate.toPlainString(),
                                table.fetchedAt, table.updatedAt, table.source,
                            ),
                        )
                        // toPlainString above stores the rate without exponent notation, for
                        // example 1E+3 as "1000", keeping it exact as text.
                        stmt.execute()
                    }
                }
                // If any row throws, this line is skipped and endTransaction rolls back both the
                // delete and the inserts. guarded then records the error and saveRates returns
                // false.
                database.setTransactionSuccessful()
                true
            } finally {
                database.endTransaction()
            }
        }
        return saved == true
    }

    /** The stored table for [base], or null if no parseable rates are stored for it. */
    fun rateTable(base: String): RateTable? {
        val key = base.trim().uppercase()
        // Rows come back in ascending code order, and the LinkedHashMap below keeps that order.
        val rows = query(
            "SELECT code, rate, fetched_at, updated_at, source FROM rates " +
                "WHERE base = ? ORDER BY code ASC;",
            listOf(key),
        ) { cursor ->
            StoredRate(
                code = cursor.string(0),
                rate = cursor.string(1),
                fetchedAt = cursor.getLong(2),
                updatedAt = if (cursor.isNull(3)) null else cursor.getLong(3),
                source = cursor.string(4),
            )
        }
        // saveRates writes the same fetched_at, updated_at and source on every row of a base, so
        // the first row supplies the table metadata.
        val first = rows.firstOrNull() ?: return null
        val map = LinkedHashMap<String, BigDecimal>(rows.size)
        for (row in rows) {
            // A rate that Num.parse cannot read is skipped rather than failing the whole table.
            Num.parse(row.rate)?.let { map[row.code] = it }
        }
        // Rows exist but none parsed, so the result is the same as if nothing were stored.
        if (map.isEmpty()) {
            return null
        }
        return RateTable(
            base = key,
            rates = map,
            fetchedAt = first.fetchedAt,
            updatedAt = first.updatedAt,
            source = first.source,
        )
    }

    /**
     * Holds the raw text rate so each row can be parsed before it goes into the result map.
     */
    private class StoredRate(
        val code: String,
        val rate: String,
        val fetchedAt: Long,
        val updatedAt: Long?,
        val source: String,
    )

    // endregion
    // region Maintenance

    /** Reclaims space after large deletions. */
    fun compact(): Boolean = run("VACUUM;")

    fun integrityCheck(): String =
        query("PRAGMA integrity_check;") { it.string(0) }.firstOrNull() ?: "unknown"

    // endregion

    internal class NoteListQuery(val sql: String, val args: List<Any?>)

    companion object {
        const val DATABASE_NAME = "aldelor.db"
        /**
         * Passed to the helper as the database version. A stored version that differs triggers
         * onUpgrade or onDowngrade, and both reapply the schema.
         */
        const val SCHEMA_VERSION = 3

        private const val UPSERT_SETTING =
            "INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?);"
        private const val UPSERT_HOLIDAY =
            "INSERT OR REPLACE INTO holidays (key, name) VALUES (?, ?);"
        private const val UPSERT_EVENT =
            "INSERT OR REPLACE INTO events (key, text) VALUES (?, ?);"
        private const val UPSERT_RATE =
            "INSERT OR REPLACE INTO rates (base, code, rate, fetched_at, updated_at, source) " +
                "VALUES (?, ?, ?, ?, ?, ?);"
        /**
         * Column order must match the indexes read in noteAt: 0 id, 1 created_at, 2 updated_at, 3
         * pinned, 4 blocks, 5 deleted_at.
         */
        private const val NOTE_COLUMNS = "id, created_at, updated_at, pinned, blocks, deleted_at"
        private const val INDEX_NOTES_DELETED =
            "CREATE INDEX IF NOT EXISTS notes_deleted_at ON notes (deleted_at);"

        /** Idempotent table and index definitions, applied on every create, upgrade and downgrade. */
        private val SCHEMA: List<String> = listOf(
            "CREATE TABLE IF NOT EXISTS meta (\n" +
                "    key   TEXT PRIMARY KEY,\n" +
                "    value TEXT NOT NULL\n" +
                ");",
            "CREATE TABLE IF NOT EXISTS history (\n" +
                "    id         INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    created_at INTEGER NOT NULL,\n" +
                "    module     TEXT    NOT NULL,\n" +
                "    title      TEXT    NOT NULL,\n" +
                "    summary    TEXT    NOT NULL,\n" +
                "    detail     TEXT    NOT NULL,\n" +
                "    pinned     INTEGER NOT NULL DEFAULT 0\n" +
                ");",
            "CREATE INDEX IF NOT EXISTS idx_history_created ON history (created_at DESC);",
            "CREATE INDEX IF NOT EXISTS idx_history_module ON history (module);",
            "CREATE TABLE IF NOT EXISTS holidays (\n" +
                "    key  TEXT PRIMARY KEY,\n" +
                "    name TEXT NOT NULL\n" +
                ");",
            "CREATE TABLE IF NOT EXISTS settings (\n" +
                "    key   TEXT PRIMARY KEY,\n" +
                "    value TEXT NOT NULL\n" +
                ");",
            "CREATE TABLE IF NOT EXISTS notes (\n" +
                "    id         INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    created_at INTEGER NOT NULL,\n" +
                "    updated_at INTEGER NOT NULL,\n" +
                "    pinned     INTEGER NOT NULL DEFAULT 0,\n" +
                "    blocks     TEXT    NOT NULL,\n" +
                "    search     TEXT    NOT NULL DEFAULT '',\n" +
                "    deleted_at INTEGER\n" +
                ");",
            "CREATE INDEX IF NOT EXISTS idx_notes_updated ON notes (updated_at DESC);",
            "CREATE TABLE IF NOT EXISTS events (\n" +
                "    key  TEXT PRIMARY KEY,\n" +
                "    text TEXT NOT NULL\n" +
                ");",
            "CREATE TABLE IF NOT EXISTS rates (\n" +
                "    base       TEXT NOT NULL,\n" +
                "    code       TEXT NOT NULL,\n" +
                "    rate       TEXT NOT NULL,\n" +
                "    fetched_at INTEGER NOT NULL,\n" +
                "    updated_at INTEGER,\n" +
                "    source     TEXT NOT NULL,\n" +
                "    PRIMARY KEY (base, code)\n" +
                ");",
        )

        /** Issues the ALTER only when the deleted_at column is missing, so running it twice stays safe. */
        internal fun notesMigration(existingColumns: Collection<String>): List<String> =
            if (existingColumns.any { it.equals("deleted_at", ignoreCase = true) }) {
                // The column check ignores case, so a column named DELETED_AT also counts as
                // present.
                emptyList()
            } else {
                listOf("ALTER TABLE notes ADD COLUMN deleted_at INTEGER;")
            }

        /**
         * Kept separate from the cursor code so the SQL text and arguments can be built without a
         * database.
         */
        internal fun noteListQuery(trashed: Boolean, search: String, limit: Int): NoteListQuery {
            val sql = StringBuilder(
                "SELECT $NOTE_COLUMNS FROM notes WHERE deleted_at IS " +
                    if (trashed) "NOT NULL" else "NULL",
            )
            val args = mutableListOf<Any?>()
            // Lowercased before wrapping, so "Milk" is bound as "%milk%" against the search column
            // written from searchText.
            val query = search.trim().lowercase()
            if (query.isNotEmpty()) {
                sql.append(" AND search LIKE ?")
                args.add("%$query%")
            }
            // The trash lists the most recently trashed notes first, with id breaking ties. Live
            // notes put pinned notes first, then the most recently edited.
            sql.append(if (trashed) " ORDER BY deleted_at DESC, id DESC" else " ORDER BY pinned DESC, updated_at DESC")
            sql.append(" LIMIT ?;")
            // As with history, a non-positive limit becomes 1.
            args.add(limit.coerceAtLeast(1))
            return NoteListQuery(sql.toString(), args)
        }

        /**
         * A NULL blocks value is decoded as an empty string, and a NULL deleted_at marks a live
         * note.
         */
        internal fun noteAt(cursor: Cursor): Note =
            Note(
                id = cursor.getLong(0),
                blocks = Note.decodeBlocks(cursor.getString(4) ?: ""),
                createdAt = cursor.getLong(1),
                updatedAt = cursor.getLong(2),
                pinned = cursor.getInt(3) != 0,
                deletedAt = if (cursor.isNull(5)) null else cursor.getLong(5),
            )
    }
}
