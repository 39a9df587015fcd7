/*
 * Bounded pool of Link objects. A fair semaphore with maxConnections permits caps how many links
 * are on loan, idle links wait in a queue, and activeConnections counts the loaned ones. getLink
 * waits up to timeout seconds for a permit, then takeLink reuses an idle link or asks Pools for a
 * new one and attaches the inner listener. When a link's release fires that listener, recycle
 * returns the permit and queues the link. After dispose, returned links are closed instead of
 * queued.
 */
package tech.ixnolio.cache;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 对 Link 数据连接进行池化管理。
 *
 */
public class LinkPool {

    protected final Logger log = LogManager.getLogger(this.getClass());

    private final String hosts;

    private final String pwd;

    private final int port;

    private final int maxConnections;

    private final int timeout;

    private final Semaphore semaphore;

    private final Queue<Link> recycledLinks;

    private int activeConnections;

    private ConnectionEventListener connEvnLst;

    private boolean isDisposed;

    private Pools pls;

    public static class TimeoutException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public TimeoutException() {
            super("Timeout while waiting for a free database connection.");
        }
    }

    public LinkPool(String hosts, String pwd, int port, Pools pls) {
        // Defaults: at most 30 links, and up to 60 seconds of waiting for one.
        this(hosts, pwd, port, 30, 60, pls);
    }

    public LinkPool(String hosts, String pwd, int port, int maxConnections, int timeout, Pools pls) {
        this.hosts = hosts;
        this.port = port;
        this.pwd = pwd;
        this.maxConnections = maxConnections;
        this.timeout = timeout;
        // The check runs after the fields are set; maxConnections below 1 or a negative timeout
        // rejects the pool.
        if (maxConnections < 1 || timeout < 0) {
            log.warn("Invalid maxConnections {} or timeout{}.", maxConnections, timeout);
            throw new IllegalArgumentException("Invalid maxConnections value.");
        }
        // Fair mode hands permits to waiting threads in arrival order.
        this.semaphore = new Semaphore(maxConnections, true);
        this.recycledLinks = new LinkedList<Link>();
        this.connEvnLst = new ConnectionEventListener();
        this.pls = pls;
    }

    /**
     * Release all cached connections. After this method got called, the used connections are closed when they are
     * returned to the pool.
     */
    synchronized
    public void dispose() throws Exception {
        // A second call returns at once. Only idle links are closed here; loaned links are closed
        // later, when recycle sees isDisposed.
        if (this.isDisposed) {
            return;
        }
        this.isDisposed = true;

        // Every idle link gets a close attempt; only the first failure is kept and rethrown once
        // the queue is empty.
        Exception e = null;
        while (!this.recycledLinks.isEmpty()) {
            Link link = this.recycledLinks.remove();
            try {
                link.close();
            } catch (Exception ex) {
                if (e == null) {
                    e = ex;
                }
            }
        }

        if (e != null) {
            throw e;
        }
    }

    public Link getLink() throws Exception {
        // Only the disposed check holds the monitor. The permit wait happens outside it because
        // recycle needs the monitor to return permits.
        synchronized (this) {
            if (isDisposed) {
                log.warn("连接池已启动销毁模式，无法提供连接服务。");
                throw new IllegalStateException("连接池已启动销毁模式，无法提供连接服务。");
            }
        }

        try {
            // The timeout is in seconds; a timeout of 0 tries once without waiting.
            boolean available = this.semaphore.tryAcquire(this.timeout, TimeUnit.SECONDS);
            if (!available) {
                throw new TimeoutException();
            }
        } catch (InterruptedException ex) {
            throw new RuntimeException("Interrupted while waiting for a database connection.", ex);
        }

        // If takeLink throws (pool disposed meanwhile, link creation or listener attach fails),
        // the finally block gives the permit back so the permit count does not shrink.
        boolean ok = false;
        try {
            Link conn = takeLink();
            ok = true;
            return conn;
        } finally {
            if (!ok) {
                this.semaphore.release();
            }
        }
    }

    synchronized
    private Link takeLink() throws Exception {
        // Checked again because dispose may run between getLink's check and this point.
        if (this.isDisposed) {
            throw new IllegalStateException("Connection pool has been disposed.");
        }

        Link result = null;
        if (!this.recycledLinks.isEmpty()) {
            result = this.recycledLinks.remove();
        } else {
            // A new link connects in its constructor, so this call can fail with a
            // RuntimeException.
            result = pls.getLinkInst(hosts, pwd, port);
        }

        this.activeConnections++;
        result.addEventListener(this.connEvnLst);

        // Checks, while still under the lock, the counts this method just changed.
        this.assertInnerState();
        return result;
    }

    synchronized
    private void recycle(Link link) {
        if (this.isDisposed) {
            this.dispose(link);
            return;
        }

        // A return without a matching loan would drive the count negative, so it is refused.
        if (this.activeConnections <= 0) {
            throw new AssertionError();
        }
        this.activeConnections--;
        // The permit is freed while the monitor is held. A thread that acquires it must still wait
        // for the monitor in takeLink, and by then the link is in the queue.
        this.semaphore.release();

        this.recycledLinks.add(link);

        this.assertInnerState();
    }

    synchronized
    private void dispose(Link link) {
        // Used both for links returned after dispose and for links the listener reports closed;
        // either way the permit comes back and the link is closed, not queued.
        if (this.activeConnections <= 0) {
            throw new AssertionError();
        }
        this.activeConnections--;
        this.semaphore.release();

        this.closeConnectionNoEx(link);

        this.assertInnerState();
    }

    private void closeConnectionNoEx(Link link) {
        try {
            link.close();
        } catch (Exception ex) {
            log.warn("Error while closing database connection: ", ex);
        }
    }

    /**
     * Keeps three rules: the loan count is never negative; loaned plus idle never exceeds
     * maxConnections; loaned plus free permits never exceeds it. With max 30 and 3 on loan, at
     * most 27 can be idle and 27 permits free.
     */
    private void assertInnerState() {
        if (this.activeConnections < 0) {
            throw new AssertionError();
        }

        if (this.activeConnections + this.recycledLinks.size() > this.maxConnections) {
            throw new AssertionError();
        }

        if (this.activeConnections + this.semaphore.availablePermits() > this.maxConnections) {
            throw new AssertionError();
        }
    }

    synchronized
    public int getActiveConnections() {
        return this.activeConnections;
    }

    /**
     * Clearing the link's listener before recycling lets a later takeLink attach it again, since
     * addEventListener refuses while one is set.
     */
    class ConnectionEventListener implements EventListener {

        @Override
        public void release(final Link link) {
            link.removeEventListener();
            LinkPool.this.recycle(link);
        }

        @Override
        public void close(final Link link) {
            link.removeEventListener();
            LinkPool.this.dispose(link);
        }
    }
}
