/*
 * Exercises a time-based cache. Entries put without a lifetime use the constructor's default, a
 * per-entry lifetime overrides it, and an entry put with zero survives waits and pruning. A read
 * renews an entry's lifetime unless it is asked not to.
 */
package tech.ixnolio.cache.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WeakCacheTest {

    @Test
    void entriesExpireAndArePruned() throws Exception {
        // The default lifetime is 100 ms, so the 200 ms sleeps below outlast it while the 10 000
        // ms entry stays alive.
        WeakCache<String, String> cache = new WeakCache<>(100);
        cache.put("short", "a");
        cache.put("long", "b", 10_000);
        cache.put("never", "c", 0);
        assertEquals("a", cache.get("short"));
        assertTrue(cache.containsKey("short"));

        Thread.sleep(200);

        assertFalse(cache.containsKey("short"));
        assertNull(cache.get("short"));
        cache.put("stale", "d");
        Thread.sleep(200);
        // This returns 1 because short was already dropped when the lookups above found it
        // expired. Only stale is left to prune, which leaves long and never, the values b and c.
        assertEquals(1, cache.prune());
        assertEquals(2, cache.size());
        List<String> values = new ArrayList<>();
        cache.forEach(values::add);
        values.sort(null);
        assertEquals("[b, c]", values.toString());

        cache.remove("long");
        assertEquals("c", cache.get("never"));
        cache.clear();
        assertTrue(cache.isEmpty());
    }

    @Test
    void aReadPutsOffExpiry() throws Exception {
        // With 600 ms of life, the read at 400 ms renews the entry, so it is alive at 800 ms.
        // get(k, false) there does not renew it, so at 1200 ms, 800 ms after the last renewal, it
        // is gone.
        WeakCache<String, String> cache = new WeakCache<>(600);
        cache.put("k", "v");
        Thread.sleep(400);
        assertEquals("v", cache.get("k"));
        Thread.sleep(400);
        assertEquals("v", cache.get("k", false));
        Thread.sleep(400);
        assertNull(cache.get("k"));
    }
}
