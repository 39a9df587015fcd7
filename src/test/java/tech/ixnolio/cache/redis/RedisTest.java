/*
 * Checks the Redis client against a live server reached through TestServices. The tests cover
 * strings, counters, expiry, hashes, sorted sets, queues and sets, then the low-level reply
 * parser, blocking pop, and how pools hand links out and get them back. JUnit builds a new
 * instance for each test method, so each test gets its own key prefix.
 */
package tech.ixnolio.cache.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import tech.ixnolio.TestServices;
import tech.ixnolio.cache.Cmmd;
import tech.ixnolio.cache.Link;
import tech.ixnolio.cache.LinkPool;
import tech.ixnolio.cache.Pools;
import tech.ixnolio.cache.util.LKV;
import tech.ixnolio.qson.JSONObject;

class RedisTest {

    /**
     * This prefix, ixt: plus the nanosecond clock, keeps keys from different runs apart on a
     * shared server, since only some tests delete what they write.
     */
    private final String p = "ixt:" + System.nanoTime() + ":";

    /**
     * Sorts in place and returns the same list, because set members and hash keys come back in no
     * fixed order.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    @Test
    void stringsCountersAndExpiry() throws Exception {
        Redis r = TestServices.redis();
        assertTrue(r.set(p + "a", "1"));
        assertEquals("1", r.get(p + "a"));
        assertNull(r.get(p + "none"));
        assertEquals("1", r.getset(p + "a", "2"));
        assertTrue(r.exists(p + "a"));
        assertFalse(r.exists(p + "none"));
        assertFalse(r.setNx(p + "a", "3"));
        // The non-ASCII value checks that text goes through the wire encoding and back unchanged.
        assertTrue(r.setNx(p + "b", "中文"));
        assertEquals("2", r.get(p + "a"));
        assertEquals("中文", r.get(p + "b"));
        assertTrue(r.del(p + "b"));
        assertFalse(r.exists(p + "b"));

        // The missing key n counts from 0, so incr gives 1 and then 2, and decr brings it back to
        // 1.
        assertEquals(1L, r.incr(p + "n"));
        assertEquals(2L, r.incr(p + "n"));
        assertEquals(1L, r.decr(p + "n"));

        // mset accepts an entry with a null value alongside the others, and stores the number 5 as
        // text.
        assertTrue(r.mset(new JSONObject().fluentPut(p + "m1", "x").fluentPut(p + "m2", 5).fluentPut(p + "m3", null)));
        JSONObject got = r.mget(p + "m1", p + "none", p + "m2");
        assertEquals("x", got.get(p + "m1"));
        assertEquals("5", got.get(p + "m2"));
        // Unlike QDB's mget, this one keeps a missing key in the result, mapped to null.
        assertTrue(got.containsKey(p + "none"));
        assertNull(got.get(p + "none"));
        assertTrue(r.mdel(p + "m1", p + "m2"));
        assertFalse(r.exists(p + "m1"));

        // t and a both expire after 1 second, and the 1500 ms sleep outlasts that.
        assertTrue(r.setx(p + "t", "v", 1));
        assertEquals("v", r.get(p + "t"));
        assertTrue(r.expire(p + "a", 1));
        Thread.sleep(1500);
        assertNull(r.get(p + "t"));
        assertFalse(r.exists(p + "a"));
        r.close();
    }

    @Test
    void hashes() {
        Redis r = TestServices.redis();
        String h = p + "h";
        assertTrue(r.hset(h, "a", "1"));
        assertTrue(r.mhset(h, new JSONObject().fluentPut("b", "2").fluentPut("c", "3")));
        assertEquals("1", r.hget(h, "a"));
        assertNull(r.hget(h, "none"));
        assertEquals(new JSONObject().fluentPut("a", "1").fluentPut("b", "2").fluentPut("c", "3"), r.hget(h));
        JSONObject some = r.hMutiGet(h, "c", "a");
        assertEquals("3", some.get("c"));
        assertEquals("1", some.get("a"));
        assertEquals(Arrays.asList("a", "b", "c"), sorted(r.hKeys(h)));
        assertEquals(3L, r.hsize(h));
        assertEquals(11L, r.hincr(h, "a", 10));
        assertEquals(12L, r.hincr(h, "a"));
        assertEquals(9L, r.hdecr(h, "a", 3));
        assertEquals(8L, r.hdecr(h, "a"));
        assertTrue(r.hexists(h, "a"));
        assertFalse(r.hexists(h, "none"));
        assertTrue(r.hDel(h, "a"));
        assertTrue(r.hDel(h, "b", "none"));
        // An empty field list deletes nothing and returns false.
        assertFalse(r.hDel(h, new ArrayList<>()));
        assertEquals(1L, r.hsize(h));
        assertTrue(r.hclear(h));
        assertEquals(0L, r.hsize(h));

        // With a single field in the hash, hPop returns exactly that field and leaves the hash
        // empty.
        r.mhset(h, new JSONObject().fluentPut("x", "1"));
        assertEquals(new JSONObject().fluentPut("x", "1"), r.hPop(h));
        assertEquals(0L, r.hsize(h));
    }

    @Test
    void sortedSetsQueuesAndSets() {
        Redis r = TestServices.redis();
        String z = p + "z";
        assertTrue(r.zset(z, "a", 1.5));
        assertEquals(1.5, r.zGet(z, "a"));
        assertNull(r.zGet(z, "none"));
        // Member b starts from 0, so zincr gives 3 and then 4 with the default step, and zdecr
        // gives 2 and then 1.
        assertEquals(3L, r.zincr(z, "b", 3));
        assertEquals(4L, r.zincr(z, "b"));
        assertEquals(2L, r.zdecr(z, "b", 2));
        assertEquals(1L, r.zdecr(z, "b"));
        assertEquals(2L, r.zsize(z));
        assertTrue(r.zdel(z, "a"));
        assertEquals(1L, r.zsize(z));

        String q = p + "q";
        // Index 0 reads c, the newest element, while qPop returns the oldest first, a and then b.
        // The z written at index 0 is left behind until qclear removes it.
        assertTrue(r.qPush(q, "a"));
        assertTrue(r.qPush(q, "b"));
        assertTrue(r.qPush(q, "c"));
        assertEquals(3L, r.qsize(q));
        assertEquals("c", r.qget(q, 0));
        assertTrue(r.qset(q, 0, "z"));
        assertEquals("a", r.qPop(q));
        assertEquals("b", r.qPop(q));
        // The listing may include other queues on the server, so the test only checks that q is
        // among them.
        assertTrue(r.qlist().contains(q));
        assertTrue(r.qclear(q));
        assertEquals(0L, r.qsize(q));
        assertNull(r.qPop(q));

        String s1 = p + "s1", s2 = p + "s2";
        // sAdd counts only new members: 2 for a and b, then 1 because a already exists and only c
        // is new. sRem likewise counts only b.
        assertEquals(2, r.sAdd(s1, "a", "b"));
        assertEquals(1, r.sAdd(s1, new ArrayList<>(Arrays.asList("c", "a"))));
        assertEquals(Arrays.asList("a", "b", "c"), sorted(r.sMembers(s1)));
        assertTrue(r.sIsMember(s1, "b"));
        assertFalse(r.sIsMember(s1, "x"));
        assertEquals(1, r.sRem(s1, "b", "x"));
        r.sAdd(s2, "c", "d");
        // The union of {a, c} and {c, d} is a, c and d, and s1 minus s2 leaves a.
        assertEquals(Arrays.asList("a", "c", "d"), sorted(r.sUnion(s1, s2)));
        assertEquals(Arrays.asList("a"), r.sDiff(s1, s2));
        // Deletes both sets and the sorted set, since q was already cleared.
        r.mdel(s1, s2, z);
    }

    @Test
    void arrayRepliesReadEachElementWhole() throws Exception {
        // The stream holds a three-element array with the integer 5, the bulk string a and a
        // nested array containing b, followed by a separate +OK status line.
        ByteArrayInputStream in = new ByteArrayInputStream(
                "*3\r\n:5\r\n$1\r\na\r\n*1\r\n$1\r\nb\r\n+OK\r\n".getBytes(StandardCharsets.UTF_8));
        // The nested array is flattened into the list, and reading stops right after it, so the
        // next readResp starts at +OK.
        assertEquals(Arrays.asList("5", "a", "b"), RedisLink.readResp(Cmmd.SMEMBERS, in).lstVal());
        assertEquals("OK", RedisLink.readResp(Cmmd.GET, in).strVal());
    }

    @Test
    void blockingPopTakesAWaitingValueOrTimesOut() {
        Redis r = TestServices.redis();
        String q = p + "bq";
        r.qPush(q, "v");
        // With b in the queue, bPop returns both the key and the value. On the now-empty queue it
        // waits about one second and returns null, which is checked as at least 900 ms.
        LKV kv = r.bPop(q, "1");
        assertEquals(q, kv.key);
        assertEquals("v", kv.value);
        long t = System.currentTimeMillis();
        assertNull(r.bPop(q, "1"));
        assertTrue(System.currentTimeMillis() - t >= 900);
    }

    @Test
    void poolsGetTheirLinksBack() throws Exception {
        // Forty sets in a row on the pooled client only succeed if each call gives its link back.
        // getICdb must then reach the same data.
        Redis shared = RedisPool.init(TestServices.REDIS_HOST, TestServices.REDIS_PORT);
        for (int i = 0; i < 40; i++) {
            assertTrue(shared.set(p + "pool", "v" + i));
        }
        assertEquals("v39", RedisPool.getICdb().get(p + "pool"));
        Redis other = RedisPool.initByOTH(TestServices.REDIS_HOST, TestServices.REDIS_PORT, 1, 1);
        assertEquals("v39", other.get(p + "pool"));
        assertEquals("v39", other.get(p + "pool"));

        // Built with 1, 1, this pool gives out one link at a time, so a second getLink while one
        // is held throws TimeoutException.
        LinkPool pool = new LinkPool(TestServices.REDIS_HOST, null, TestServices.REDIS_PORT, 1, 1, (Pools) shared);
        Link held = pool.getLink();
        assertEquals(1, pool.getActiveConnections());
        assertThrows(LinkPool.TimeoutException.class, pool::getLink);
        // A request sent through the held link also releases it, so the active count drops back to
        // 0.
        assertEquals("v39", held.request(Cmmd.GET, p + "pool").strVal());
        assertEquals(0, pool.getActiveConnections());
        // A link taken and released by hand leaves the count at 0 as well.
        pool.getLink().release();
        assertEquals(0, pool.getActiveConnections());
        shared.del(p + "pool");
        ((Pools) other).release();
        assertThrows(RuntimeException.class, () -> other.get(p + "pool"));
    }
}
