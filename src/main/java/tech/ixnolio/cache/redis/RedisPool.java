/*
 * Keeps one process-wide Redis client whose operations borrow links from a LinkPool instead of
 * using the single link built by the Redis constructor. init replaces the shared instance, closing
 * the previous one first, and getICdb hands it out. initByOTH builds a separate pool and leaves
 * the shared one alone. release disposes the whole pool rather than returning one link.
 */
package tech.ixnolio.cache.redis;

import java.io.IOException;

import tech.ixnolio.cache.Cache;
import tech.ixnolio.cache.Link;
import tech.ixnolio.cache.LinkPool;
import tech.ixnolio.cache.Pools;

public class RedisPool extends Redis implements Pools {

    private final LinkPool lp;
    /**
     * Shared instance set by init; null until init is first called, and getICdb throws then.
     */
    private static RedisPool inst;

    private RedisPool(String host, int port, int maxConnections, int timeout) {
        super(host, port);
        lp = new LinkPool(host, null, port, maxConnections, timeout, this);
    }

    private RedisPool(String host, int port, String passwd, int maxConnections, int timeout) {
        super(host, port, passwd);
        lp = new LinkPool(host, passwd, port, maxConnections, timeout, this);

    }

    public static Redis init(String host, int port, int maxConnections, int timeout) {
        if (inst != null) {
            inst.close();
        }
        inst = new RedisPool(host, port, maxConnections, timeout);
        return inst;
    }

    public static Redis init(String host, int port, String pwd) {
        if (inst != null) {
            inst.close();
        }
        // Defaults of 30 connections and a timeout of 300 are passed to the pool.
        inst = new RedisPool(host, port, pwd, 30, 300);
        return inst;
    }

    public static Redis init(String host, int port) {
        return RedisPool.init(host, port, 30, 300);
    }

    public static Redis initByOTH(String host, int port, int maxConnections, int timeout) throws Exception {
        return new RedisPool(host, port, maxConnections, timeout);

    }

    public static Cache getICdb() {
        if (inst == null) {
            throw new RuntimeException("Redis连接池未初始化.");
        }
        return inst;
    }

    @Override
    public Link getLink() {
        try {
            // Borrowing failures are rethrown unchecked, so cache methods need not declare checked
            // exceptions.
            return lp.getLink();
        } catch (Exception ex) {
            throw new RuntimeException("获取连接异常.", ex);
        }
    }

    @Override
    public Link getLinkInst(String host, String pwd, int port) throws IOException {
        // Each link made here gets a fixed timeout of 30,000 ms.
        return new RedisLink(host, port, pwd, 30_000);
    }

    @Override
    public void release() {
        try {
            lp.dispose();
        } catch (Exception ex) {
            log.warn("release pools error.", ex);
        }
    }
}
