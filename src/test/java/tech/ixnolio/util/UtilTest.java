/*
 * Exercises CacheProc key building and its store, FileEncode's choice of charset from a byte order
 * mark or from the bytes alone, Prop loading from the class path, and the L and ST text builders.
 * The cache test clears the store before and after use because entries outlive a single call. The
 * builder test swaps System.out for a buffer around L.main and restores it in finally, so a
 * failure there cannot leave the console redirected.
 */
package tech.ixnolio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

    @Test
    void cacheProcKeepsDataByKey() {
        Map<String, Object> para = new HashMap<>();
        para.put("x", 1);
        String key = CacheProc.getCacheKeys("a", "x,y", para);
        // The key is the MD5 of the prefix, "-json?", and each listed parameter as name=value with
        // no separator between them; y is absent from the map, so it is written as null.
        assertEquals(LxCipher.MD5("a-json?x=1y=null"), key);
        assertEquals("0cc175b9c0f1b6a831c399e269772661", LxCipher.MD5("a"));
        // Changing only the prefix must change the key.
        assertNotEquals(key, CacheProc.getCacheKeys("b", "x,y", para));

        CacheProc.clearCacheData();
        assertFalse(CacheProc.haveCacheData(key));
        CacheProc.cacheData(key, "payload");
        assertTrue(CacheProc.haveCacheData(key));
        assertEquals("payload", CacheProc.cacheData(key));
        // After one stored entry the listing must report a count of 1.
        assertTrue(CacheProc.listCacheData().contains("count=1"));
        CacheProc.clearCacheData();
        assertFalse(CacheProc.haveCacheData(key));
    }

    @Test
    void fileEncodeReadsBomUtf8Utf16AndGbk(@TempDir Path dir) throws Exception {
        File utf8 = dir.resolve("bom.txt").toFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A UTF-8 byte order mark must be skipped, not returned as part of the first line.
        bytes.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        bytes.write("ab中文\nline2".getBytes(StandardCharsets.UTF_8));
        Files.write(utf8.toPath(), bytes.toByteArray());
        FileEncode fe = new FileEncode(utf8);
        assertEquals("ab中文", fe.getBufferedReader().readLine());
        fe.close();

        File gbk = dir.resolve("gbk.txt").toFile();
        // GBK bytes carry no mark, so the reader must tell them from UTF-8 by their content.
        Files.write(gbk.toPath(), "ab中文".getBytes(Charset.forName("GBK")));
        fe = new FileEncode(gbk.getPath());
        assertEquals("ab中文", fe.getBufferedReader().readLine());
        fe.close();

        File utf16 = dir.resolve("utf16le.txt").toFile();
        bytes.reset();
        // The FF FE mark must select UTF-16 little-endian.
        bytes.write(new byte[] {(byte) 0xFF, (byte) 0xFE});
        bytes.write("wide ü\nline2".getBytes(StandardCharsets.UTF_16LE));
        Files.write(utf16.toPath(), bytes.toByteArray());
        fe = new FileEncode(utf16);
        assertEquals("wide ü", fe.getBufferedReader().readLine());
        fe.close();

        File twoByte = dir.resolve("cafe.txt").toFile();
        // Unmarked UTF-8 whose only non-ASCII letter is a two-byte sequence must still read as
        // UTF-8, not GBK.
        Files.write(twoByte.toPath(), "café\nline2".getBytes(StandardCharsets.UTF_8));
        fe = new FileEncode(twoByte);
        assertEquals("café", fe.getBufferedReader().readLine());
        fe.close();

        File empty = dir.resolve("empty.txt").toFile();
        Files.write(empty.toPath(), new byte[0]);
        fe = new FileEncode(empty);
        // An empty file yields a reader already at end of input, so readLine returns null.
        assertNull(fe.getBufferedReader().readLine());
        fe.close();
    }

    @Test
    void propLoadsClassPathSettings() {
        Map<Object, Object> map = new HashMap<>();
        // Load is expected to succeed even though one name is null and one resource is absent, and
        // the map must hold keys read from the resources that exist.
        assertTrue(Prop.load("/services.properties", null, "/missing.properties", "/more settings.properties").to(map));
        assertEquals("127.0.0.1", map.get("redis.host"));
        assertEquals("1", map.get("more"));
        assertEquals("6379", map.get("redis.port"));
    }

    @Test
    void textBuilders() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // L.main prints a single SQL statement, which is checked below against the captured
            // output.
            L.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("select usid,nickname,familyrole,headicon,tel from lf_zb_user where groupid="
                + "(select groupid from lf_zb_user where usrid=32)", buf.toString().trim());

        // A single quote inside a quoted value is doubled, and a null given to s becomes an empty
        // quoted string.
        assertEquals("insert into t values('it''s',3,'')", L.i("insert into t values(").s2("it's").a2(3).s(null).e(")"));
        // The expected text is exactly (1,2), so no separator is left before the closing
        // parenthesis.
        assertEquals("(1,2)", L.i("(").a2(1).a2(2).r(4, 5, ")").e());
        assertEquals("a='it''s'", L.i("a=").ge("it's"));
        assertEquals("a='it''s'", L.i("a=").se("it's"));
        // A null start becomes the text null, p with bounds 1 and 3 appends the characters at
        // indexes 1 to 2 of abcdef, which are bc, and p(1) appends 1.
        assertEquals("null-bc1", ST.inst(null).p('-').p("abcdef", 1, 3).p(1).toString());
    }
}
