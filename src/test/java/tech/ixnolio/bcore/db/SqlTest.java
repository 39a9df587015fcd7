/*
 * Runs the same write, query and paging checks against PostgreSQL, MariaDB and SQLite, each picked
 * by its settings name. Further checks use PostgreSQL alone for returning updates, JSON columns
 * and Redis-cached queries. Each of these tests starts from table(), which makes the named
 * database the default and recreates ix_item, so no test relies on another's rows. Page clauses
 * per driver are checked through proxies that fake a DataSource. Java naming lookups are checked
 * through a stub context factory set as a system property.
 */
package tech.ixnolio.bcore.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import tech.ixnolio.TestServices;
import tech.ixnolio.bcore.mo.Record;
import tech.ixnolio.bcore.mo.RecordSet;

/**
 * Each database is opened by the name of its settings file under src/test/resources.
 */
class SqlTest {

    /**
     * Id column syntax for each database name. A name missing here would give "id null" in the
     * create statement.
     */
    private static final Map<String, String> ID_COLUMN = new HashMap<>();

    static {
        ID_COLUMN.put("pg", "serial primary key");
        ID_COLUMN.put("maria", "int auto_increment primary key");
        ID_COLUMN.put("lite", "integer primary key autoincrement");
    }

    private static NSql table(String name) {
        // Setting the default first is what lets the HSF calls in the tests reach the same
        // database as the returned NSql.
        HSF.setDefaultDatabase(name);
        NSql db = NSql.write();
        db.execute("drop table if exists ix_item");
        db.execute("create table ix_item (id " + ID_COLUMN.get(name) + ", name varchar(40), qty int)");
        return db;
    }

    @ParameterizedTest
    @ValueSource(strings = {"pg", "maria", "lite"})
    void writesAndQueriesByName(String name) {
        NSql db = table(name);
        // maria expects MYSQL, pg expects PSQL, and lite expects SQLITE.
        assertEquals(name.equals("maria") ? ISql.DBType.MYSQL : name.equals("pg") ? ISql.DBType.PSQL : ISql.DBType.SQLITE,
                db.getDatabaseType());

        long id = db.insert("insert into ix_item(name, qty) values('a', 1)");
        assertTrue(id > 0);
        // Ids are consecutive in these fresh tables. The HSF call returns the next id, id + 1. The
        // parameter form returns a result whose id() is id + 2.
        assertEquals(id + 1, HSF.insert("insert into ix_item(name, qty) values('b', 2)"));
        assertEquals(id + 2, db.insert("insert into ix_item(name, qty) values(?, ?)", "c", 3).id());

        assertEquals(1, HSF.exec("update ix_item set qty = ? where name = ?", 5, "b"));
        // n comes before n2, which it prefixes; the backslash ends a MySQL literal early.
        Map<String, Object> para = new LinkedHashMap<>();
        para.put("n", "it's a\\");
        para.put("n2", id);
        // Renames row a, the row with qty 1, through a quoted :n and an unquoted :n2. stat() gives
        // the one changed row.
        assertEquals(1, db.execute("update ix_item set name = ':n' where id = :n2", para).stat());

        // The varargs form gives one update count per statement, in order.
        assertArrayEquals(new int[] {1, 1}, HSF._excute("insert into ix_item(name, qty) values('d', 4)",
                "insert into ix_item(name, qty) values('e', 5)"));
        assertNull(HSF.excute(Arrays.asList("insert into ix_item(name, qty) values('f', 6)",
                "insert into ix_no_such_table values (1)")));
        // Rows a to e make 5. The 'f' row from the failed batch is not kept, and that failed batch
        // gave null.
        assertEquals(5, HSF.query("select count(*) as n from ix_item").getLong("n"));

        // Row a now has the name with a quote and a trailing backslash. The ? parameter matches
        // that name exactly.
        assertEquals("it's a\\", HSF.query("select name from ix_item where qty = 1 and name = ?", "it's a\\").getString("name"));
        assertEquals("b", db.query("select name from ix_item where qty = ? and name = ?", Arrays.asList(5, "b")).getString("name"));
        // The quoted ':n' is filled from the map as a literal, so the single renamed row comes
        // back.
        RecordSet<Record> byMap = db.query("select name from ix_item where name = ':n'", para);
        assertEquals(1, byMap.size());
        assertEquals("it's a\\", byMap.getRecord(1).get("name", false));
        Map<String, String> text = new HashMap<>();
        text.put("q", "5");
        // Both b and e have qty 5, so the test expects the first row returned to be b.
        assertEquals("b", HSF.query("select name from ix_item where qty = :q and name not like '%:q%'", text, 0).getString("name"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"pg", "maria", "lite"})
    void pagedQueries(String name) {
        NSql db = table(name);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            rows.add("insert into ix_item(name, qty) values('n" + i + "', " + i + ")");
        }
        assertEquals(25, db.execute(rows).num());

        // Page 3 of size 10 over 25 rows holds rows 21 to 25. That gives 5 rows, tp = ceil(25 /
        // 10) = 3, and the first name is n21.
        RecordSet<Record> last = db.query("select name from ix_item order by qty", 10, 3);
        assertEquals(5, last.size());
        assertEquals(25, last.tt);
        assertEquals(3, last.tp);
        assertEquals(3, last.cp);
        assertEquals(10, last.ps);
        assertTrue(last.isLastPage());
        assertEquals("n21", last.getString("name"));

        // qty > 20 leaves 5 rows. Page 2 of size 2 holds n23 and n24, and tp = ceil(5 / 2) = 3.
        RecordSet<Record> tpl = HSF.query("select name from ix_item where qty > 20 order by qty", 2, 2);
        assertEquals(Arrays.asList(5L, 3, 2), Arrays.asList(tpl.tt, tpl.tp, tpl.size()));
        assertEquals("n23", tpl.getString("name"));

        Map<String, Object> para = new HashMap<>();
        para.put("q", 12);
        // A separate count query with map parameters: qty > 12 leaves 13 rows, so page 2 of size
        // 10 holds n23 to n25.
        RecordSet<Record> byMap = db.query("select count(1) from ix_item where qty > :q",
                "select name from ix_item where qty > :q order by qty", para, 10, 2);
        assertEquals(13, byMap.tt);
        assertEquals(3, byMap.size());
        assertEquals("n23", byMap.getString("name"));
        Map<String, String> text = new HashMap<>();
        text.put("q", "12");
        RecordSet<Record> byText = HSF.query("select name from ix_item where qty > :q order by qty", text, 10, 2, 0);
        assertEquals(Arrays.asList(13L, 3), Arrays.asList(byText.tt, byText.size()));

        // Page 3 of size 5 over those 13 rows holds 3 rows, and tp = ceil(13 / 5) = 3. The lambda
        // builds the result from the rows, total, page size and current page.
        RecordSet<Record> byList = db.query("select count(1) from ix_item where qty > ?",
                "select name from ix_item where qty > ? order by qty", Collections.singletonList(12), 5, 3,
                (rs, tt, ps, cp) -> new IResult(rs, tt, ps, cp), 0);
        assertEquals(Arrays.asList(13L, 3, 3, 5), Arrays.asList(byList.tt, byList.tp, byList.size(), byList.ps));
        assertEquals("n23", byList.getString("name"));
    }

    @Test
    void postgresGivesChangedRowsBackAndJsonAsText() {
        NSql db = table("pg");
        long id = db.insert("insert into ix_item(name, qty) values('a', 1)");
        // Returns the listed columns of the changed row, so qty reads 1 + 10 = 11.
        IResult changed = db.reUpdate("update ix_item set qty = qty + 10 where id = " + id, "id", "qty");
        assertEquals(1, changed.stat());
        assertEquals(11, changed.rs().getRecord(1).get("qty", false));
        // No row matches id -1, so the count is 0.
        assertEquals(0, db.reUpdate("update ix_item set qty = 0 where id = -1", "id").stat());
        Map<String, Object> by = new HashMap<>();
        by.put("id", id);
        // The same row again with a map parameter: 11 + 1 = 12.
        assertEquals(12, db.reUpdate("update ix_item set qty = qty + 1 where id = :id", by, "qty").rs().getRecord(1).get("qty", false));

        db.execute("drop table if exists ix_doc");
        db.execute("create table ix_doc (id serial primary key, doc json)");
        db.execute("insert into ix_doc(doc) values('{\"a\": [1, 2]}')");
        // The json column reads back as the exact text that was stored, spaces included.
        assertEquals("{\"a\": [1, 2]}", db.query("select doc from ix_doc").getRecord(1).get("doc", false));
    }

    @Test
    void redisCacheAnswersTheSecondQuery() {
        NSql db = table("pg");
        db.execute("insert into ix_item(name, qty) values('before', 1)");
        db.setCache(TestServices.redis());
        // The nanoTime makes the SQL text new on every run, so nothing cached by an earlier run
        // can answer it.
        String sql = "select name from ix_item where " + System.nanoTime() + " > 0";

        assertEquals("before", db.query(sql, 60).getString("name"));
        assertEquals("before", db.query(sql + " order by name", 1, 1, 60).getString("name"));
        db.execute("update ix_item set name = 'after'");
        // The 60-second cached answers still give "before" after the update, and so does the paged
        // one with its total and page count.
        assertEquals("before", db.query(sql, 60).getString("name"));
        RecordSet<Record> paged = db.query(sql + " order by name", 1, 1, 60);
        assertEquals("before", paged.getString("name"));
        assertEquals(1, paged.tt);
        assertEquals(1, paged.tp);
        // Without a cache time the query reads the table and sees "after".
        assertEquals("after", db.query(sql).getString("name"));
    }

    /**
     * An object of the given type that answers every call but close with the given answer.
     */
    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, Object answer) {
        // Every call but close returns answer. Nesting these proxies makes getConnection,
        // getMetaData and the driver-name call each give the next object.
        return (T) Proxy.newProxyInstance(SqlTest.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getName().equals("close") ? null : answer);
    }

    @Test
    void pageClauseFollowsTheDriver() {
        String sql = "select id from t order by id";
        DataSource mssql = answering(DataSource.class, answering(Connection.class,
                answering(DatabaseMetaData.class, "Microsoft JDBC Driver 12.4 for SQL Server")));
        // The SQL Server driver name gets an offset clause: page 3 of size 10 skips (3 - 1) * 10 =
        // 20 rows.
        assertEquals(sql + " offset  20 rows fetch next  10 rows only", MSql.init(mssql).packSplitQL(sql, 10, 3));
        DataSource other = answering(DataSource.class, answering(Connection.class,
                answering(DatabaseMetaData.class, "Oracle JDBC driver")));
        // Any other driver name leaves the SQL without a page clause.
        assertEquals(sql, MSql.init(other).packSplitQL(sql, 10, 3));
    }

    /**
     * Named through the system property, so the naming context is built here. Its Context answers
     * every lookup with bound.
     */
    public static class Jndi implements InitialContextFactory {
        static DataSource bound;

        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return answering(Context.class, bound);
        }
    }

    @Test
    void javaNamesComeFromTheContainer() throws Exception {
        Jndi.bound = Conn.getDataSource("lite");
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
        try {
            // A name starting with java: is looked up through the context and gives back the very
            // object that is bound.
            assertSame(Jndi.bound, Conn.getDataSource("java:comp/env/jdbc/lite"));
            NSql db = new NSql("java:comp/env/jdbc/lite");
            assertEquals(ISql.DBType.SQLITE, db.getDatabaseType());
            assertEquals(1, db.query("select 1 as one").getLong("one"));
            HSF.setReadonlyDatabase(Jndi.bound);
            assertEquals(2, HSF.query("select 2 as two").getLong("two"));
            assertEquals(3, MSql.init(Jndi.bound).query("select 3 as three").getLong("three"));
        } finally {
            // Cleared in finally, so later tests don't get the fake context even when an assertion
            // fails.
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
        Conn.close();
        // Conn.close closed the pool that was opened for lite. A new connection by that name can
        // still be had afterwards.
        assertTrue(((com.zaxxer.hikari.HikariDataSource) Jndi.bound).isClosed());
        try (Connection conn = Conn.conn("lite")) {
            assertTrue(conn.isValid(1));
        }
    }
}
