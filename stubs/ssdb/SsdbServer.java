/*
 * A STAND-IN for an SSDB server, for the tests of QDB and QdbPool: it is not SSDB. It is a small
 * in-memory server that speaks the length-prefixed block protocol that QdbLink writes and reads
 * (each block is its decimal length, '\n', the bytes, '\n'; an empty line ends a message; a reply
 * starts with the status block "ok", "not_found" or "client_error") and does the work of the
 * commands that QDB and Cache send. Nothing is kept on disk.
 *
 * Start: java stubs/ssdb/SsdbServer.java PORT   (it listens on the loopback address only)
 */

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class SsdbServer {

    private final TreeMap<String, String> kv = new TreeMap<>();
    private final Map<String, Long> expireAt = new HashMap<>();
    private final TreeMap<String, TreeMap<String, String>> hashes = new TreeMap<>();
    /**
     * Scores are held as doubles here, so a fractional score is kept and echoed back, whereas
     * SSDB's sorted-set scores are 64-bit integers.
     */
    private final TreeMap<String, Map<String, Double>> zsets = new TreeMap<>();
    private final TreeMap<String, LinkedList<String>> queues = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        SsdbServer db = new SsdbServer();
        System.out.println("ssdb stand-in listening on " + server.getLocalPort());
        while (true) {
            Socket sock = server.accept();
            new Thread(() -> db.serve(sock)).start();
        }
    }

    private void serve(Socket sock) {
        try (Socket s = sock;
             DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
             OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            while (true) {
                List<String> request = read(in);
                List<String> reply;
                synchronized (this) {
                    reply = exec(request.get(0), request.subList(1, request.size()));
                }
                for (String block : reply) {
                    byte[] bytes = block.getBytes(StandardCharsets.ISO_8859_1);
                    out.write((bytes.length + "\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(bytes);
                    out.write('\n');
                }
                out.write('\n');
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * One request: blocks up to the empty line. Bytes are kept as ISO-8859-1 text, one char each.
     */
    private static List<String> read(DataInputStream in) throws IOException {
        List<String> blocks = new ArrayList<>();
        while (true) {
            StringBuilder len = new StringBuilder();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0) {
                    throw new EOFException();
                }
                len.append((char) c);
            }
            if (len.length() == 0) {
                if (blocks.isEmpty()) {
                    continue;
                }
                return blocks;
            }
            byte[] data = new byte[Integer.parseInt(len.toString())];
            in.readFully(data);
            in.read();
            blocks.add(new String(data, StandardCharsets.ISO_8859_1));
        }
    }

    private static List<String> ok(Object... values) {
        List<String> reply = new ArrayList<>();
        reply.add("ok");
        for (Object v : values) {
            reply.add(String.valueOf(v));
        }
        return reply;
    }

    private static List<String> ok(List<String> values) {
        List<String> reply = new ArrayList<>(values);
        reply.add(0, "ok");
        return reply;
    }

    private static List<String> notFound() {
        return Collections.singletonList("not_found");
    }

    private static List<String> okOrNotFound(String value) {
        return value == null ? notFound() : ok(value);
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * An integral score is written without a fraction, as the counters read it.
     */
    private static String num(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /**
     * Keys after start (exclusive) up to end (inclusive), at most limit of them; an empty bound is
     * open, and a negative limit takes all.
     */
    private static <V> List<String> range(NavigableMap<String, V> map, String start, String end, String limit, boolean values) {
        NavigableMap<String, V> sub = map;
        if (!start.isEmpty()) {
            sub = sub.tailMap(start, false);
        }
        if (!end.isEmpty()) {
            sub = sub.headMap(end, true);
        }
        int max = Integer.parseInt(limit);
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, V> e : sub.entrySet()) {
            if (max >= 0 && out.size() >= (values ? 2 * max : max)) {
                break;
            }
            out.add(e.getKey());
            if (values) {
                out.add(String.valueOf(e.getValue()));
            }
        }
        return out;
    }

    /**
     * Each of the keys that the map holds, followed by its value; missing keys are left out.
     */
    private static List<String> pairs(Map<String, String> map, List<String> keys) {
        List<String> out = new ArrayList<>();
        for (String k : keys) {
            if (map.containsKey(k)) {
                out.add(k);
                out.add(map.get(k));
            }
        }
        return out;
    }

    private void purge() {
        long now = System.currentTimeMillis();
        expireAt.entrySet().removeIf(e -> {
            if (e.getValue() <= now) {
                kv.remove(e.getKey());
                return true;
            }
            return false;
        });
    }

    private void put(String key, String value, long ttlSeconds) {
        kv.put(key, value);
        expireAt.remove(key);
        if (ttlSeconds > 0) {
            expireAt.put(key, System.currentTimeMillis() + ttlSeconds * 1000);
        }
    }

    private TreeMap<String, String> hash(String name) {
        return hashes.computeIfAbsent(name, k -> new TreeMap<>());
    }

    private Map<String, Double> zset(String name) {
        return zsets.computeIfAbsent(name, k -> new HashMap<>());
    }

    private LinkedList<String> queue(String name) {
        return queues.computeIfAbsent(name, k -> new LinkedList<>());
    }

    private static long add(Map<String, String> map, String key, long by) {
        long v = Long.parseLong(map.getOrDefault(key, "0")) + by;
        map.put(key, String.valueOf(v));
        return v;
    }

    /**
     * Members of a sorted set with score_start &lt;= score &lt;= score_end (descending: score_start
     * &gt;= score &gt;= score_end), after key_start among those scored score_start.
     */
    private List<String> zscan(List<String> a, boolean desc) {
        String keyStart = a.size() == 5 ? a.get(1) : "";
        int at = a.size() == 5 ? 2 : 1;
        String start = a.get(at), end = a.get(at + 1);
        int max = Integer.parseInt(a.get(at + 2));
        Comparator<Map.Entry<String, Double>> order = Map.Entry.<String, Double>comparingByValue()
                .thenComparing(Map.Entry.comparingByKey());
        List<Map.Entry<String, Double>> items = new ArrayList<>(zset(a.get(0)).entrySet());
        items.sort(desc ? order.reversed() : order);
        int sign = desc ? -1 : 1;
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Double> e : items) {
            double score = e.getValue();
            if (!start.isEmpty()) {
                double s = Double.parseDouble(start);
                if (sign * score < sign * s || (score == s && !keyStart.isEmpty() && sign * e.getKey().compareTo(keyStart) <= 0)) {
                    continue;
                }
            }
            if (!end.isEmpty() && sign * score > sign * Double.parseDouble(end)) {
                continue;
            }
            if (max >= 0 && out.size() >= 2 * max) {
                break;
            }
            out.add(e.getKey());
            out.add(num(score));
        }
        return out;
    }

    /**
     * The scores of a sorted set within [start, end]; an empty bound is open.
     */
    private List<Double> scores(List<String> a) {
        List<Double> out = new ArrayList<>();
        for (double score : zset(a.get(0)).values()) {
            if ((a.get(1).isEmpty() || score >= Double.parseDouble(a.get(1)))
                    && (a.get(2).isEmpty() || score <= Double.parseDouble(a.get(2)))) {
                out.add(score);
            }
        }
        return out;
    }

    private List<String> exec(String cmd, List<String> a) {
        purge();
        try {
            switch (cmd) {
                case "auth":
                    // Any password is accepted here, unlike a real SSDB server configured with a
                    // password, which rejects a wrong one.
                    return ok("ok");
                case "get":
                    return okOrNotFound(kv.get(a.get(0)));
                case "set":
                    put(a.get(0), a.get(1), 0);
                    return ok("1");
                case "setx":
                    put(a.get(0), a.get(1), Long.parseLong(a.get(2)));
                    return ok("1");
                case "setnx":
                    if (kv.containsKey(a.get(0))) {
                        return ok("0");
                    }
                    put(a.get(0), a.get(1), 0);
                    return ok("1");
                case "getset": {
                    String old = kv.get(a.get(0));
                    put(a.get(0), a.get(1), 0);
                    return okOrNotFound(old);
                }
                case "exists":
                    return ok(bit(kv.containsKey(a.get(0))));
                case "del":
                    kv.remove(a.get(0));
                    expireAt.remove(a.get(0));
                    return ok("1");
                case "incr":
                case "decr": {
                    long by = a.size() > 1 ? Long.parseLong(a.get(1)) : 1;
                    long v = add(kv, a.get(0), cmd.equals("incr") ? by : -by);
                    return ok(v);
                }
                case "multi_get":
                    return ok(pairs(kv, a));
                case "multi_set":
                    for (int i = 0; i + 1 < a.size(); i += 2) {
                        put(a.get(i), a.get(i + 1), 0);
                    }
                    return ok(a.size() / 2);
                case "multi_del": {
                    int n = 0;
                    for (String k : a) {
                        expireAt.remove(k);
                        n += kv.remove(k) == null ? 0 : 1;
                    }
                    return ok(n);
                }
                case "expire":
                    if (!kv.containsKey(a.get(0))) {
                        return ok("0");
                    }
                    expireAt.put(a.get(0), System.currentTimeMillis() + Long.parseLong(a.get(1)) * 1000);
                    return ok("1");
                case "scan":
                    return ok(range(kv, a.get(0), a.get(1), a.get(2), true));
                case "hget":
                    return okOrNotFound(hash(a.get(0)).get(a.get(1)));
                case "hgetall":
                    return ok(range(hash(a.get(0)), "", "", "-1", true));
                case "hset":
                    return ok(bit(hash(a.get(0)).put(a.get(1), a.get(2)) == null));
                case "hdel":
                    return ok(bit(hash(a.get(0)).remove(a.get(1)) != null));
                case "hkeys":
                    return ok(range(hash(a.get(0)), a.get(1), a.get(2), a.get(3), false));
                case "hscan":
                    return ok(range(hash(a.get(0)), a.get(1), a.get(2), a.get(3), true));
                case "hsize":
                    return ok(hash(a.get(0)).size());
                case "hincr":
                case "hdecr": {
                    long by = Long.parseLong(a.get(2));
                    return ok(add(hash(a.get(0)), a.get(1), cmd.equals("hincr") ? by : -by));
                }
                case "hexists":
                    return ok(bit(hash(a.get(0)).containsKey(a.get(1))));
                case "hclear": {
                    TreeMap<String, String> h = hashes.remove(a.get(0));
                    return ok(h == null ? 0 : h.size());
                }
                case "multi_hget":
                    return ok(pairs(hash(a.get(0)), a.subList(1, a.size())));
                case "multi_hset": {
                    TreeMap<String, String> h = hash(a.get(0));
                    for (int i = 1; i + 1 < a.size(); i += 2) {
                        h.put(a.get(i), a.get(i + 1));
                    }
                    return ok((a.size() - 1) / 2);
                }
                case "multi_hdel": {
                    TreeMap<String, String> h = hash(a.get(0));
                    int n = 0;
                    for (String k : a.subList(1, a.size())) {
                        n += h.remove(k) == null ? 0 : 1;
                    }
                    return ok(n);
                }
                case "zset":
                    return ok(bit(zset(a.get(0)).put(a.get(1), Double.parseDouble(a.get(2))) == null));
                case "zget": {
                    Double score = zset(a.get(0)).get(a.get(1));
                    return score == null ? notFound() : ok(num(score));
                }
                case "zdel":
                    return ok(bit(zset(a.get(0)).remove(a.get(1)) != null));
                case "zincr":
                case "zdecr": {
                    double by = Double.parseDouble(a.get(2));
                    return ok(num(zset(a.get(0)).merge(a.get(1), cmd.equals("zincr") ? by : -by, Double::sum)));
                }
                case "zsize":
                    return ok(zset(a.get(0)).size());
                case "zclear": {
                    Map<String, Double> z = zsets.remove(a.get(0));
                    return ok(z == null ? 0 : z.size());
                }
                case "zscan":
                case "zrscan":
                    return ok(zscan(a, cmd.equals("zrscan")));
                case "zcount":
                    return ok(scores(a).size());
                case "zsum":
                case "zavg": {
                    List<Double> scores = scores(a);
                    double sum = 0;
                    for (double s : scores) {
                        sum += s;
                    }
                    return ok(num(cmd.equals("zsum") ? sum : scores.isEmpty() ? 0 : sum / scores.size()));
                }
                case "qpush": {
                    LinkedList<String> q = queue(a.get(0));
                    q.addAll(a.subList(1, a.size()));
                    return ok(q.size());
                }
                case "qpop": {
                    LinkedList<String> q = queue(a.get(0));
                    return q.isEmpty() ? notFound() : ok(q.removeFirst());
                }
                case "qget":
                case "qset": {
                    LinkedList<String> q = queue(a.get(0));
                    int i = Integer.parseInt(a.get(1));
                    i = i < 0 ? q.size() + i : i;
                    if (i < 0 || i >= q.size()) {
                        return cmd.equals("qget") ? notFound() : Arrays.asList("client_error", "index out of range");
                    }
                    return cmd.equals("qget") ? ok(q.get(i)) : ok(bit(q.set(i, a.get(2)) != null));
                }
                case "qsize":
                    return ok(queue(a.get(0)).size());
                case "qclear": {
                    LinkedList<String> q = queues.remove(a.get(0));
                    return ok(q == null ? 0 : q.size());
                }
                case "qlist": {
                    queues.values().removeIf(List::isEmpty);
                    return ok(range(queues, a.get(0), a.get(1), a.get(2), false));
                }
                default:
                    return Arrays.asList("client_error", "Unknown Command: " + cmd);
            }
        } catch (RuntimeException e) {
            return Arrays.asList("client_error", String.valueOf(e));
        }
    }
}
