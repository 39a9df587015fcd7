/*
 * Drives the QDB client against a server process launched from stubs/ssdb/SsdbServer.java on a
 * free port. The tests cover plain keys, counters, expiry, hashes, sorted sets, queues and the
 * QdbPool helpers. One server lives for the whole class, so data written by one test stays visible
 * to the others, and each test works on its own key names.
 */
package tech.ixnolio.cache.qdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.ixnolio.qson.JSONObject;

/**
 * Runs against the SSDB stand-in of stubs/ssdb, started on a free port for this class.
 */
class QdbTest {

    /**
     * This is the child process that runs the server, and it is destroyed once all tests are done.
     */
    private static Process server;
    private static int port;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Binding port 0 borrows a free port number, and closing the socket right away lets the
        // server bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs the server with the same JDK that runs the tests, using the java launcher's
        // source-file mode.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/ssdb/SsdbServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so no test connects before it listens.
        // Error output is merged into this stream by redirectErrorStream.
        String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertEquals("ssdb stand-in listening on " + port, first);
    }

    @AfterAll
    static void stopStandIn() {
        server.destroy();
    }

    @Test
    void keysAndCounters() throws Exception {
        QDB q = new QDB("127.0.0.1", port);
        assertTrue(q.set("a", "1"));
        assertEquals("1", q.get("a"));
        assertNull(q.get("none"));
        // getset returns the old value 1 and stores 2, so a still exists below and setNx on it
        // fails.
        assertEquals("1", q.getset("a", "2"));
        assertTrue(q.exists("a"));
        assertFalse(q.exists("none"));
        assertFalse(q.setNx("a", "3"));
        assertTrue(q.setNx("b", "x"));
        assertTrue(q.del("b"));
        assertFalse(q.exists("b"));
        // The counter n starts out missing, so incr gives 1, and two decrs give 0 and then -1,
        // which shows counters go below zero.
        assertEquals(1L, q.incr("n"));
        assertEquals(0L, q.decr("n"));
        assertEquals(-1L, q.decr("n"));

        assertTrue(q.mset(new JSONObject().fluentPut("m1", "x").fluentPut("m2", 5)));
        // Missing keys are left out of the mget result, and the number 5 comes back as the string
        // 5.
        assertEquals(new JSONObject().fluentPut("m1", "x").fluentPut("m2", "5"), q.mget("m1", "none", "m2"));
        // A scan from m finds m1 and m2, but a scan from m1 finds only m2, so the start key is
        // exclusive.
        assertEquals(new JSONObject().fluentPut("m1", "x").fluentPut("m2", "5"), q.sScanAsc("m", "m9", 10));
        assertEquals(new JSONObject().fluentPut("m2", "5"), q.sScanAsc("m1", "m9", 10));
        assertTrue(q.mdel("m1", "m2"));
        assertFalse(q.exists("m1"));

        // t and a both get a 1 second lifetime, and the 1200 ms sleep outlasts it.
        assertTrue(q.setx("t", "v", 1));
        assertTrue(q.expire("a", 1));
        assertEquals("v", q.get("t"));
        Thread.sleep(1200);
        assertNull(q.get("t"));
        assertFalse(q.exists("a"));
        q.close();
    }

    @Test
    void hashes() {
        QDB q = new QDB("127.0.0.1", port);
        assertTrue(q.hset("h", "a", "1"));
        assertTrue(q.mhset("h", new JSONObject().fluentPut("b", "2").fluentPut("c", "3")));
        assertEquals("1", q.hget("h", "a"));
        assertNull(q.hget("h", "none"));
        assertEquals(new JSONObject().fluentPut("a", "1").fluentPut("b", "2").fluentPut("c", "3"), q.hget("h"));
        // hMutiGet leaves out the missing field rather than mapping it to null.
        assertEquals(new JSONObject().fluentPut("a", "1").fluentPut("c", "3"), q.hMutiGet("h", "c", "a", "none"));
        assertEquals(Arrays.asList("a", "b", "c"), q.hKeys("h"));
        // A scan from a to b excludes a and includes b.
        assertEquals(new JSONObject().fluentPut("b", "2"), q.hScanAsc("h", "a", "b", 10));
        assertEquals(3L, q.hsize("h"));
        // Field a goes from 1 to 11 with hincr 10, to 8 with hdecr 3, and to 7 with hdecr's
        // default step.
        assertEquals(11L, q.hincr("h", "a", 10));
        assertEquals(8L, q.hdecr("h", "a", 3));
        assertEquals(7L, q.hdecr("h", "a"));
        assertTrue(q.hexists("h", "a"));
        assertFalse(q.hexists("h", "none"));
        assertTrue(q.hDel("h", "a"));
        assertTrue(q.hDel("h", "b", "none"));
        // Only c remains. hclear then empties the hash, and its size reads 0.
        assertEquals(1L, q.hsize("h"));
        assertTrue(q.hclear("h"));
        assertEquals(0L, q.hsize("h"));
    }

    @Test
    void sortedSetsAndQueues() {
        QDB q = new QDB("127.0.0.1", port);
        assertTrue(q.zset("z", "a", 1.5));
        assertTrue(q.zPut("z", "b", 3.0));
        assertTrue(q.zPut("z", "c", 3.0));
        // A null score is refused, so d is never added and the set keeps three members.
        assertFalse(q.zPut("z", "d", null));
        assertEquals(1.5, q.zGet("z", "a"));
        assertNull(q.zGet("z", "none"));
        // b goes from 3.0 to 5 with zincr 2, then to 4 with zdecr's default step, and the new
        // score comes back as a long.
        assertEquals(5L, q.zincr("z", "b", 2));
        assertEquals(4L, q.zdecr("z", "b"));
        assertEquals(3L, q.zsize("z"));
        assertEquals(3L, q.zcount("z"));
        // The sum is 1.5 + 4 + 3 = 8.5 over three members, and zavg is that sum divided by 3.
        assertEquals(8.5, q.zsum("z"));
        assertEquals(8.5 / 3, q.zavg("z"), 1e-9);
        // With an empty start key and scores from 1.0 to 3.0, the scan returns a at 1.5 and c at 3
        // but not b at 4. Scores come back as strings, with 3.0 written as 3.
        assertEquals(new JSONObject().fluentPut("a", "1.5").fluentPut("c", "3"), q.zScanAsc("z", "", 1.0, 3.0, 10));
        // Starting after member a at score 1.5, with no upper bound and a limit of 1, the scan
        // returns only the next entry, c.
        assertEquals(new JSONObject().fluentPut("c", "3"), q.zScanAsc("z", "a", 1.5, null, 1));
        // The descending scan has no top bound and stops at 2.0, so it yields b at 4 and c at 3
        // but not a.
        assertEquals(new JSONObject().fluentPut("b", "4").fluentPut("c", "3"), q.zScanDesc("z", "", null, 2.0, 10));
        assertTrue(q.zdel("z", "a"));
        assertTrue(q.zclear("z"));
        assertEquals(0L, q.zsize("z"));

        // q1 holds a then b, so qget at index 1 reads b. qset at 1 replaces b with z, and qset at
        // index 5, past the end, returns false.
        assertTrue(q.qPush("q1", "a"));
        assertTrue(q.qPush("q1", "b"));
        assertTrue(q.qPush("q2", "c"));
        assertEquals(2L, q.qsize("q1"));
        assertEquals("b", q.qget("q1", 1));
        assertTrue(q.qset("q1", 1, "z"));
        assertFalse(q.qset("q1", 5, "z"));
        // qPop takes from the front: a, then z, then null once the queue is empty.
        assertEquals("a", q.qPop("q1"));
        assertEquals("z", q.qPop("q1"));
        assertNull(q.qPop("q1"));
        // The emptied q1 is no longer listed, so both listings find only q2.
        assertEquals(Arrays.asList("q2"), q.qlist());
        assertEquals(Arrays.asList("q2"), q.qList("q1", "q3", 10));
        assertTrue(q.qclear("q2"));
        assertEquals(0L, q.qsize("q2"));
    }

    @Test
    void poolsHandOutLinks() {
        // getICdb must hand back the same client that init created, and forty sets in a row go
        // through it.
        QDB shared = QdbPool.init("127.0.0.1", port);
        assertSame(shared, QdbPool.getICdb());
        for (int i = 0; i < 40; i++) {
            assertTrue(shared.set("pool", "v" + i));
        }
        // initByOTH builds a separate client on the same server. Two gets in a row check that it
        // keeps answering and that it sees the last value written through the shared client.
        QDB other = QdbPool.initByOTH("127.0.0.1", port, 1, 1);
        assertEquals("v39", other.get("pool"));
        assertEquals("v39", other.get("pool"));
        shared.del("pool");
    }
}
