/*
 * Checks RecordSet's paging arithmetic, its cursor, its JSON and cache-text forms, and Record's
 * key case handling, on sets built in memory without any database.
 */
package tech.ixnolio.bcore.mo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class RecordSetTest {

    /**
     * Builds a page from a total, a current page and a page size. Its records have ID 1 upward and
     * NAME n1, n2 and so on. The total need not match the row count.
     */
    private static RecordSet<Record> page(long total, int cp, int ps, int rows) {
        RecordSet<Record> rs = new RecordSet<>(total, cp, ps);
        for (int i = 1; i <= rows; i++) {
            rs.add(new Record().fluentPut("ID", i).fluentPut("NAME", "n" + i));
        }
        return rs;
    }

    @Test
    void pagingFields() {
        RecordSet<Record> rs = page(25, 3, 10, 5);
        // tp = ceil(25 / 10) = 3, so current page 3 is the last page.
        assertEquals(3, rs.tp);
        assertTrue(rs.isLastPage());
        assertFalse(rs.isFirstPage());
        // Pages within 2 of page 3 are clipped to 1..3. Page 5 of 6 (60 / 10) gives 3..6. A set
        // without paging gives null.
        assertArrayEquals(new int[] {1, 2, 3}, rs.getNeighbouringPage(2));
        assertArrayEquals(new int[] {3, 4, 5, 6}, page(60, 5, 10, 10).getNeighbouringPage(2));
        assertNull(new RecordSet<Record>().getNeighbouringPage(2));
    }

    @Test
    void cursorMoves() {
        RecordSet<Record> rs = page(3, 1, 10, 3);
        int seen = 0;
        // next walks IDs 1, 2 and 3 for a sum of 6, then stands after the last row.
        while (rs.next()) {
            seen += rs.getInt("ID");
        }
        assertEquals(6, seen);
        assertTrue(rs.isAfterLast());
        assertTrue(rs.previous());
        assertTrue(rs.isLast());
        assertEquals("n3", rs.getString("NAME"));
        // absolute counts from 0, so 0 is the first row and 5 is out of range for 3 rows.
        assertTrue(rs.absolute(0));
        assertEquals(1, rs.getRecord().getInteger("ID"));
        assertTrue(rs.last());
        assertFalse(rs.absolute(5));
        // An empty set gives "" for a string, not null.
        assertEquals("", new RecordSet<Record>().getString("NAME"));
    }

    @Test
    void textForms() {
        RecordSet<Record> rs = page(0, 1, 10, 2);
        // With a total of 0 given, toJson reports the row count, 2. The empty paged set reports 0.
        assertEquals("{\"total\":2,\"rows\":[{\"ID\":1,\"NAME\":\"n1\"},{\"ID\":2,\"NAME\":\"n2\"}]}", rs.toJson());
        assertEquals("{\"code\":0,\"count\":2,\"data\":[{\"ID\":1,\"NAME\":\"n1\"},{\"ID\":2,\"NAME\":\"n2\"}]}", rs.toTable());
        // FST puts selected on the first row at the front of its keys. LST adds it to the last row
        // after its keys. Empty sets give [].
        assertEquals("[{\"selected\":true,\"ID\":1,\"NAME\":\"n1\"},{\"ID\":2,\"NAME\":\"n2\"}]", rs.toComboxString("FST"));
        assertEquals("[{\"ID\":1,\"NAME\":\"n1\"},{\"ID\":2,\"NAME\":\"n2\",\"selected\":true}]", rs.toComboxString("LST"));
        assertEquals("{\"total\":0,\"rows\":[]}", new RecordSet<Record>(0, 1, 10).toJson());
        assertEquals("[]", new RecordSet<Record>().toComboxString("LST"));
        assertEquals("[]", new RecordSet<Record>().toComboxString("FST"));
        RecordSet<Record> unpaged = new RecordSet<>();
        unpaged.add(new Record().fluentPut("ID", 1));
        assertEquals("{\"total\":1,\"rows\":[{\"ID\":1}]}", unpaged.toJson());
    }

    @Test
    void cacheTextReadsBack() {
        // Cache text keeps total, current page and page size, and tp is derived again as 3.
        // get("name") finds NAME.
        RecordSet<Record> back = RecordSet.init(page(25, 2, 10, 2).toCacheStr());
        assertEquals(25, back.tt);
        assertEquals(2, back.cp);
        assertEquals(10, back.ps);
        assertEquals(3, back.tp);
        assertEquals("n2", back.getRecord(2).get("name"));

        RecordSet<Record> unpaged = new RecordSet<>();
        unpaged.add(new Record().fluentPut("ID", 7));
        RecordSet<Record> again = RecordSet.init(unpaged.toCacheStr());
        // An unpaged set comes back with tt and tp set to -1. A null text gives null.
        assertEquals(-1, again.tt);
        assertEquals(-1, again.tp);
        assertEquals(7, again.getRecord(1).get("id"));
        assertNull(RecordSet.init(null));
    }

    @Test
    void recordUpperCasesKeysAndFormatsTimestamps() {
        Record r = new Record().fluentPut("NAME", "x").fluentPut("lower", 1);
        r.put("AT", Timestamp.valueOf("2024-03-05 06:07:08"));
        // get upper-cases the key before looking it up, so "lower" stored in lower case is found
        // only by get with false, which looks the key up as written.
        assertEquals("x", r.get("name"));
        assertNull(r.get("lower"));
        assertEquals(1, r.get("lower", false));
        // The default pattern gives the date alone. A given pattern such as HH:mm gives 06:07.
        assertEquals("2024-03-05", r.getTimestampStr("at"));
        assertEquals("06:07", r.getTimestampStr("AT", "HH:mm"));
    }
}
