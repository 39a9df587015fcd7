/*
 * Tests QHttp against an OkHttp MockWebServer that is started fresh for each test, with the
 * client's host set to the server root. Each test queues canned responses and then takes the
 * recorded requests in the same order to check their method, path, headers and body. Other tests
 * cover failure codes, caching in the Redis from TestServices, counters shared across threads and
 * periodic per-path statistics reports.
 */
package tech.ixnolio.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import tech.ixnolio.TestServices;
import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;

class QHttpTest {

    private MockWebServer server;
    private QHttp http;

    @BeforeEach
    void start() throws Exception {
        server = new MockWebServer();
        server.start();
        http = new QHttp();
        String root = server.url("/").toString();
        // Drops the trailing slash of the root URL so that paths such as /a append cleanly.
        http.setHost(root.substring(0, root.length() - 1));
    }

    @AfterEach
    void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Queued responses are served to incoming requests in order, one each.
     */
    private void answer(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    @Test
    void getsWithParametersAndHeaders() throws Exception {
        answer(200, "{\"err\":0,\"v\":\"x\"}");
        // q is appended to the existing x=0 with & and form-encoded as UTF-8, so the space becomes
        // + and each Chinese character becomes its percent-encoded bytes.
        JSONObject got = http.getJSON("/a?x=0", QHeader.init().fluentPut("X-Trace", "7"), QParam.init().fluentPut("q", "中 文"));
        assertEquals("x", got.getString("v"));
        RecordedRequest req = server.takeRequest();
        assertEquals("GET", req.getMethod());
        assertEquals("/a?x=0&q=%E4%B8%AD+%E6%96%87", req.getPath());
        assertEquals("7", req.getHeader("X-Trace"));

        answer(200, "plain");
        // A full URL is used as given instead of being joined to the host.
        assertEquals("plain", http.getHQStr(server.url("/b").toString(), QParam.init().fluentPut("k", "v")));
        assertEquals("/b?k=v", server.takeRequest().getPath());

        answer(200, "<a>1</a>");
        assertEquals("<a>1</a>", http.getHQXml("/c", QHeader.init().fluentPut("Accept", "text/xml")));
        assertEquals("text/xml", server.takeRequest().getHeader("Accept"));

        answer(200, "{}");
        // A null first parameter set is tolerated, and only k=v ends up in the path.
        http.getJSON("/e", (QParam) null, QParam.init().fluentPut("k", "v"), 0);
        assertEquals("/e?k=v", server.takeRequest().getPath());

        // An ftp host is rejected. Once the host is cleared, a relative path cannot be resolved
        // and the call throws.
        assertThrows(RuntimeException.class, () -> http.setHost("ftp://example"));
        http.setHost(null);
        assertThrows(RuntimeException.class, () -> http.getHQStr("/c"));
    }

    @Test
    void sendsFormsJsonFilesPutsAndDeletes(@TempDir Path dir) throws Exception {
        answer(200, "{\"err\":0}");
        // A leading & is stripped before splitting, and the fields must arrive in put order, with
        // the space encoded as +.
        assertEquals(0, http._post("/form", QParam.init().fluentPut("a", "1").fluentPut("b", "x y")).json().getIntValue("err"));
        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        assertTrue(req.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals(Arrays.asList("a=1", "b=x+y"), Arrays.asList(req.getBody().readUtf8().replaceFirst("^&", "").split("&")));

        answer(200, "{\"id\":5}");
        // A QParam given to postJSON goes out as a JSON object body.
        assertEquals(5, http.postJSON("/json", QParam.init().fluentPut("a", "1")).getIntValue("id"));
        req = server.takeRequest();
        assertTrue(req.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"a\":\"1\"}", req.getBody().readUtf8());

        answer(200, "{}");
        // Entries with null values are dropped from the JSON body.
        http.postJSON("/json", new JSONObject().fluentPut("n", 2).fluentPut("none", null));
        assertEquals("{\"n\":2}", server.takeRequest().getBody().readUtf8());

        File file = dir.resolve("up.txt").toFile();
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        Map<String, String> extra = new HashMap<>();
        extra.put("kind", "note");
        answer(200, "{}");
        // The multipart body must carry the file part with its field name and file name, and the
        // extra field kind after the file content.
        http._post("/upload", QBody.file("doc", file, extra));
        req = server.takeRequest();
        assertTrue(req.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        String body = req.getBody().readUtf8();
        assertTrue(body.contains("name=\"doc\"; filename=\"up.txt\""));
        assertTrue(body.contains("file body"));
        assertTrue(body.contains("name=\"kind\""));
        assertTrue(body.indexOf("note") > body.indexOf("file body"));

        answer(200, "put");
        assertEquals("put", http._put("/p", QBody.str(QBody.TEXT_PLAIN, "hi")).str());
        req = server.takeRequest();
        assertEquals("PUT", req.getMethod());
        assertEquals("hi", req.getBody().readUtf8());

        answer(200, "gone");
        // DELETE sends its parameters in the body, ending in id=3.
        assertEquals("gone", http._delete("/d", QParam.init().fluentPut("id", "3")).str());
        req = server.takeRequest();
        assertEquals("DELETE", req.getMethod());
        assertTrue(req.getBody().readUtf8().endsWith("id=3"));
    }

    @Test
    void failuresComeBackAsCodes() throws Exception {
        answer(404, "no");
        // A 404 does not throw. The QResp carries ERR_REQ_ERR under its code key and the HTTP
        // status under __http_code.
        QResp missing = http._post("/missing");
        assertEquals(QResp.ERR_REQ_ERR, missing.getIntValue(QResp.STR_CODE));
        assertEquals(404, missing.getIntValue("__http_code"));
        assertTrue(missing.err());
        answer(404, "no");
        // getJSON gives null when the request fails.
        assertNull(http.getJSON("/missing2"));
        server.takeRequest();
        // Sequence number 1 means the second request reused the first request's connection, so the
        // failed response released it.
        assertEquals(1, server.takeRequest().getSequenceNumber(), "the first answer gave its connection back");

        int closed;
        // Binding and then closing port 0 leaves a port with nothing listening, so the connection
        // is refused and the result is ERR_NOT_REQ with a message.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        QResp refused = http._post("http://127.0.0.1:" + closed + "/x");
        assertEquals(QResp.ERR_NOT_REQ, refused.getIntValue(QResp.STR_CODE));
        assertTrue(refused.containsKey(QResp.ERR_MSG));
    }

    @Test
    void cachesAnswersThatAreNoErrors() throws Exception {
        // Answers are cached in the Redis from TestServices, and the nanoTime query keeps each
        // run's cache keys apart.
        http.cache(TestServices.redis());
        String ok = "/cached?run=" + System.nanoTime();
        answer(200, "{\"err\":0,\"v\":1}");
        answer(200, "{\"err\":0,\"v\":2}");
        // The second call with 60 is served from the cache, so only one request reaches the
        // server. Passing true fetches v 2 afresh, and that value then replaces the cached one.
        assertEquals(1, http.getJSON(ok, 60).getIntValue("v"));
        assertEquals(1, http.getJSON(ok, 60).getIntValue("v"));
        assertEquals(1, server.getRequestCount());
        assertEquals(2, http.getJSON(ok, 60, true).getIntValue("v"));
        assertEquals(2, http.getJSON(ok, 60).getIntValue("v"));
        assertEquals(2, server.getRequestCount());

        String bad = "/uncached?run=" + System.nanoTime();
        // Answers with err 1 are not cached, so both calls reach the server and the request count
        // rises to 4.
        answer(200, "{\"err\":1,\"v\":3}");
        answer(200, "{\"err\":1,\"v\":4}");
        assertEquals(3, http.getJSON(bad, 60).getIntValue("v"));
        assertEquals(4, http.getJSON(bad, 60).getIntValue("v"));
        assertEquals(4, server.getRequestCount());
    }

    @Test
    void countsFromManyThreadsAddUp() throws Exception {
        // Four threads each count status 200 with the values 1 to 100000. count and c20x reach
        // exactly 400000 only if no increment is lost, and spd ends at 100000, the largest value
        // passed.
        QStatistics.QStat stat = QStatistics.QStat.init(HttpUrl.get("http://h/p"));
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                for (int j = 1; j <= 100000; j++) {
                    stat.count(200, j);
                }
            });
            threads[i].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        assertEquals(400000, stat.json().getIntValue("count"));
        assertEquals(400000, stat.json().getIntValue("c20x"));
        assertEquals(100000, stat.json().getIntValue("spd"));
    }

    @Test
    void statisticsReportEachEndpoint() throws Exception {
        LinkedBlockingQueue<JSONArray> reports = new LinkedBlockingQueue<>();
        // Registers a callback that receives a JSONArray of per-path statistics every 200 ms.
        QHttp.statist(200, TimeUnit.MILLISECONDS, reports::add);
        answer(200, "a");
        answer(200, "b");
        answer(404, "c");
        http.getHQStr("/s?x=1");
        http.getHQStr("/s?x=2");
        http.getHQStr("/nothing");

        Map<String, int[]> seen = new HashMap<>();
        long deadline = System.currentTimeMillis() + 5000;
        // A request can land in a later report, so the loop sums the reports until /nothing shows
        // up and /s has two requests, or until 5 seconds have passed.
        while (System.currentTimeMillis() < deadline && (!seen.containsKey("/nothing") || seen.get("/s")[0] < 2)) {
            JSONArray report = reports.poll(1, TimeUnit.SECONDS);
            for (int i = 0; report != null && i < report.size(); i++) {
                JSONObject stat = report.getJSONObject(i);
                // Stats are keyed by path without the query, so /s?x=1 and /s?x=2 add up under /s.
                int[] sum = seen.computeIfAbsent(stat.getString("path"), k -> new int[3]);
                sum[0] += stat.getIntValue("count");
                sum[1] += stat.getIntValue("c20x");
                sum[2] += stat.getIntValue("c40x");
            }
        }
        // /s had two answers of 200, and /nothing had one 404, which is counted in c40x.
        assertEquals(Arrays.asList(2, 2, 0), Arrays.asList(seen.get("/s")[0], seen.get("/s")[1], seen.get("/s")[2]));
        assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(seen.get("/nothing")[0], seen.get("/nothing")[1], seen.get("/nothing")[2]));
    }
}
