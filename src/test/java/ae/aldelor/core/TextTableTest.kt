/*
 * Tests TextTable. It strips list markers without eating numbers, detects which separator splits
 * pasted lines and whether the first line is a header, and finds tables between paragraphs as
 * segments. It also writes a table back as text. detect gives null when the lines don't look like
 * a table.
 */
package ae.aldelor.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Text to table: which separator wins, list markers, headers, and tables inside prose. */
class TextTableTest {

    @Test
    fun listMarkersGoButNumbersStayWhole() {
        // A leading number with a dot or bracket and a space, or a bullet, is removed. A minus
        // sign, decimal, date or time stays whole.
        assertEquals("Tea", TextTable.stripListMarker("1. Tea"))
        assertEquals("Tea", TextTable.stripListMarker("  12) Tea"))
        assertEquals("Tea", TextTable.stripListMarker("• Tea"))
        assertEquals("-5", TextTable.stripListMarker("-5"))
        assertEquals("1.5", TextTable.stripListMarker("1.5"))
        assertEquals("2024-01-05", TextTable.stripListMarker("2024-01-05"))
        assertEquals("9:30", TextTable.stripListMarker("9:30"))

        val dated = TextTable.detect("2024-01-05, 100\n2024-01-06, 200")!!
        assertEquals(TextTable.Delimiter.COMMA, dated.delimiter)
        // Detection applies the same rule, so dates and times in the first column survive.
        assertEquals(listOf("2024-01-05", "9:30"), TextTable.detect("2024-01-05; 1\n9:30; 2")!!.table.rows.map { it[0] })
        assertEquals(listOf(listOf("2024-01-05", "100"), listOf("2024-01-06", "200")), dated.table.rows)
    }

    @Test
    fun separatorsAndHeaders() {
        val tab = TextTable.detect("Item\tPrice\nTea\t5\nCoffee\t7")!!
        assertEquals(TextTable.Delimiter.TAB, tab.delimiter)
        // The first line becomes the header, leaving two data rows.
        assertTrue(tab.usedHeader)
        assertEquals(listOf("Item", "Price"), tab.table.header)
        assertEquals(2, tab.rowCount)

        val pipe = TextTable.detect("| Name | Qty |\n|---|---:|\n| Tea | 2 |")!!
        assertEquals(TextTable.Delimiter.PIPE, pipe.delimiter)
        // The rule line under the header is dropped, leaving Tea as the only row.
        assertEquals(listOf(listOf("Tea", "2")), pipe.table.rows)

        // Only the spaced dash splits; the hyphen inside "Jan-Mar" stays.
        val dash = TextTable.detect("Jan-Mar - 100\nApr-Jun - 200")!!
        assertEquals(TextTable.Delimiter.DASH, dash.delimiter)
        assertEquals(listOf(listOf("Jan-Mar", "100"), listOf("Apr-Jun", "200")), dash.table.rows)

        val spaces = TextTable.detect("Rent  1200\nFood  300")!!
        assertEquals(TextTable.Delimiter.SPACES, spaces.delimiter)
        assertEquals(listOf("Food", "300"), spaces.table.rows[1])
        // Columns line up where they start, whatever the length of the words before them.
        assertEquals(listOf("Coffee", "7"), TextTable.detect("Tea     5\nCoffee  7")!!.table.rows[1])
        // Prose with a comma and one double space is refused, and one line with a tab is not
        // enough either.
        assertNull(TextTable.detect("We went to the shop, then home.\nIt was a  long day."))
        assertFalse(TextTable.looksLikeTable("just one line\tof text"))
        // Quoted fields keep their commas, and a trailing separator adds an empty last field.
        assertEquals(listOf("a,b", "c", ""), TextTable.parseSeparated("\"a,b\",c,", ','))
    }

    @Test
    fun segmentsKeepTheProseAroundTables() {
        val parts = TextTable.segments("Hello\r\n\r\nA\tB\n1\t2\n\nBye - for now")
        // Blank lines split blocks, CRLF is treated as a line break, and the prose on either side
        // stays Text.
        assertEquals(3, parts.size)
        assertEquals(TextTable.Segment.Text("Hello"), parts[0])
        assertEquals(GridTable(listOf("A", "B"), listOf(listOf("1", "2"))), (parts[1] as TextTable.Segment.Table).table)
        assertEquals(TextTable.Segment.Text("Bye - for now"), parts[2])
        // The semicolon block and the tab block count once each, and the prose between them counts
        // nothing.
        assertEquals(2, TextTable.tableCount("a;1\nb;2\n\nprose\n\nx\t1\ny\t2"))
        // A pipe table below prose is found with its rule line; a header with only a rule under it stays prose.
        val trip = TextTable.segments("Trip\n\n| City | Nights |\n|---|---|\n| Rome | 3 |\n| Paris | 2 |")
        assertEquals(listOf(TextTable.Segment.Text("Trip"), TextTable.Segment.Table(GridTable(listOf("City", "Nights"), listOf(listOf("Rome", "3"), listOf("Paris", "2"))))), trip)
        assertEquals(listOf(TextTable.Segment.Text("Trip\n| City | Nights |\n|---|---|")), TextTable.segments("Trip\n| City | Nights |\n|---|---|"))
        val grid = GridTable(listOf("Item", "Qty"), listOf(listOf("Tea", "2")))
        // Writing as comma text and detecting again gives the same table back.
        assertEquals(grid, TextTable.detect(TextTable.text(grid, TextTable.Delimiter.COMMA))!!.table)
    }
}
