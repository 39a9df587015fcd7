/*
 * Counts requests per endpoint by status class and tracks the slowest duration for each. At a
 * fixed rate it passes a snapshot of all endpoints to a callback, resetting their counters as it
 * goes. record is called by QHttp for each request, and schedule is started through QHttp.statist.
 * All reports run on one daemon thread.
 */
package tech.ixnolio.http;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;

public class QStatistics {

    static final Map<String, QStat> SETS = new ConcurrentHashMap<>();
    static final ScheduledExecutorService SES = Executors.newSingleThreadScheduledExecutor(r -> {
        // A daemon, so the reports never keep the JVM alive once the application's work ends.
        Thread t = new Thread(r, "QStatistics");
        t.setDaemon(true);
        return t;
    });
    static {
        // Stops the report thread on JVM exit, and counts not yet reported are discarded.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                if (SES != null && !SES.isShutdown()) {
                    SES.shutdownNow();
                }
            }
        });
    }

    /**
     * spe is the start time in milliseconds; the elapsed time is worked out here and cast to int.
     */
    public static void record(HttpUrl uri, int code, long spe) {
        String path = new StringBuffer(uri.scheme()).append(uri.host()).append(uri.port()).append(uri.encodedPath()).toString();
        QStat stat = SETS.get(path);
        if (stat == null) {
            // Two threads may meet a new endpoint at once: both count into the one stored first.
            stat = QStat.init(uri);
            QStat first = SETS.putIfAbsent(path, stat);
            stat = first == null ? stat : first;
        }
        stat.count(code, (int) (System.currentTimeMillis() - spe));
    }

    public static void schedule(long du, TimeUnit unit, Cbk cbk) {
        // The first report runs after one period and then once per period. An exception thrown by
        // cbk stops all later runs of this task, as with any scheduleAtFixedRate task.
        SES.scheduleAtFixedRate(() -> {
            JSONArray arr = new JSONArray();
            SETS.values().stream().forEach(t -> {
                JSONObject snapshot;
                // Read and cleared under the lock that count takes, so no request falls between.
                synchronized (t) {
                    snapshot = t.json();
                    t.clear();
                }
                arr.add(snapshot);
            });
            cbk.data(arr);
        }, du, du, unit);
    }

    public static class QStat {

        /**
         * The counters cover the span since the last clear, and spd is the longest single duration
         * in milliseconds, not an average.
         */
        volatile int c20x = 0, c30x = 0, c40x = 0, c50x = 0, count = 0, spd = 0;
        final String host;
        final int port;
        final String path;
        final String scheme;

        public static QStat init(HttpUrl uri) {
            return new QStat(uri);
        }

        public QStat(HttpUrl uri) {
            this.host = uri.host();
            this.port = uri.port();
            this.path = uri.encodedPath();
            this.scheme = uri.scheme();
        }

        public JSONObject json() {
            return new JSONObject().fluentPut("host", host)
                    .fluentPut("c20x", c20x)
                    .fluentPut("c30x", c30x)
                    .fluentPut("c40x", c40x)
                    .fluentPut("c50x", c50x)
                    .fluentPut("count", count)
                    .fluentPut("spd", spd)
                    .fluentPut("port", port)
                    .fluentPut("path", path)
                    .fluentPut("scheme", scheme);
        }

        /**
         * A code below 300, 1xx included, counts as c20x. A 404 goes to c40x and the 501 from
         * QHttp to c50x, while codes of 600 or more raise only count.
         */
        public synchronized void count(int code, int spd) {
            if (code < 300) {
                c20x++;
            } else if (code < 400) {
                c30x++;
            } else if (code < 500) {
                c40x++;
            } else if (code < 600) {
                c50x++;
            }
            count++;
            if (spd > this.spd) {
                this.spd = spd;
            }
        }

        /**
         * Not synchronized itself; schedule calls it while holding this object's lock.
         */
        public void clear() {
            c20x = 0;
            c30x = 0;
            c40x = 0;
            c50x = 0;
            count = 0;
            spd = 0;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 31 * hash + Objects.hashCode(this.host);
            hash = 31 * hash + this.port;
            hash = 31 * hash + Objects.hashCode(this.path);
            hash = 31 * hash + Objects.hashCode(this.scheme);
            return hash;
        }

        /**
         * Equality and hashCode use only host, port, path and scheme, and ignore the counters.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final QStat other = (QStat) obj;
            if (this.port != other.port) {
                return false;
            }
            if (!Objects.equals(this.host, other.host)) {
                return false;
            }
            if (!Objects.equals(this.path, other.path)) {
                return false;
            }
            if (!Objects.equals(this.scheme, other.scheme)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Receives one JSON object per endpoint each period, with counters covering only that period.
     */
    public static interface Cbk {

        public void data(JSONArray arr);
    }
}
