/*
 * Round-trips values through LfCodecs.encode and decode and checks which Java type and value come
 * back. Nested arrays and objects must keep their shape and their contents, including non-ASCII
 * keys and values, an empty string, a date and a byte array.
 */
package tech.ixnolio.cache.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.Date;

import org.junit.jupiter.api.Test;

import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;

class LfCodecsTest {

    @Test
    void roundTripKeepsNestedArrayAndObject() {
        Date now = new Date();
        JSONObject inner = new JSONObject().fluentPut("名", "值").fluentPut("n", 70000);
        JSONArray<Object> arr = new JSONArray<>().fluentAdd(1).fluentAdd(true).fluentAdd("A1-A6").fluentAdd(inner);
        JSONObject obj = new JSONObject().fluentPut("A1测试", 1).fluentPut("_C", 5_000_000_000L)
                .fluentPut("_D", -2.5).fluentPut("_U", now).fluentPut("_B", new byte[] {1, 2}).fluentPut("_E", arr)
                .fluentPut("_S", "");

        Object back = LfCodecs.decode(LfCodecs.encode(obj));

        assertTrue(back instanceof JSONObject);
        JSONObject o = (JSONObject) back;
        // The int 1 comes back as a short, 70000 below comes back as an int, and 5 000 000 000
        // comes back as a long.
        assertEquals((short) 1, o.get("A1测试"));
        assertEquals(5_000_000_000L, o.get("_C"));
        // Inside the object, -2.5 comes back as a double.
        assertEquals(-2.5, o.get("_D"));
        // Date equality compares the millisecond time, so the decoded date has to match it
        // exactly.
        assertEquals(now, o.get("_U"));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) o.get("_B"));
        // An empty string comes back as an empty string, not null.
        assertEquals("", o.get("_S"));
        assertTrue(o.get("_E") instanceof JSONArray);
        JSONArray<?> a = (JSONArray<?>) o.get("_E");
        assertEquals(4, a.size());
        assertEquals(true, a.get(1));
        assertEquals("A1-A6", a.get(2));
        assertTrue(a.get(3) instanceof JSONObject);
        assertEquals("值", a.getJSONObject(3).get("名"));
        assertEquals(70000, a.getJSONObject(3).get("n"));
    }

    @Test
    void topLevelValuesRunToTheEnd() {
        assertEquals("plain text", LfCodecs.decode(LfCodecs.encode("plain text")));
        // At top level, 1.5 comes back as the float 1.5f, while 0.1 comes back as a double.
        assertEquals(1.5f, LfCodecs.decode(LfCodecs.encode(1.5)));
        assertEquals(0.1, LfCodecs.decode(LfCodecs.encode(0.1)));
        // The buffer has a capacity of 8, but after flip only its two written bytes remain, and
        // only those are encoded.
        ByteBuffer part = ByteBuffer.allocate(8).put((byte) 1).put((byte) 2);
        part.flip();
        assertArrayEquals(new byte[] {1, 2}, (byte[]) LfCodecs.decode(LfCodecs.encode(part)));
        assertEquals(null, LfCodecs.decode(LfCodecs.encode(null)));
    }
}
