/*
 * Pooled QDB: one object acts both as the client and as the Pools factory for its own LinkPool.
 * getLink lends a pooled QdbLink for each request, and QdbLink.request returns it through release
 * after the call. init keeps one shared instance, while initByOTH builds independent ones.
 */
package tech.ixnolio.cache.qdb;

import java.io.IOException;

import tech.ixnolio.cache.Cache;
import tech.ixnolio.cache.Link;
import tech.ixnolio.cache.LinkPool;
import tech.ixnolio.cache.Pools;

public class QdbPool extends QDB implements Pools {

    private final LinkPool lp;

    private static QdbPool inst;

    private QdbPool(String host, int port,final int maxConnections,final int timeout) {
        // QDB's constructor already opens one direct QdbLink in the link field; requests use links
        // from lp through the overridden getLink.
        super(host, port);
        this.lp = new LinkPool(host, null, port, maxConnections, timeout, this);
    }

    /**
     * The first call creates the instance; later calls get it back and their arguments are
     * ignored.
     */
    public static synchronized QDB init(String hosts,final int port,final int maxConnections,final int timeout) {
        if (inst == null) {
            inst = new QdbPool(hosts, port, maxConnections, timeout);
        }
        return inst;
    }

    public static QDB init(String host, int port) {
        // Defaults: 30 links, with a wait of up to 300 seconds for a free one.
        return init(host,port,30,300);
    }

    public static QDB initByOTH(String hosts, int port,int maxConnections, int timeout) {
        // The new pool is not stored in inst, so getICdb never returns it.
        return new QdbPool(hosts, port, maxConnections, timeout);
    }

    public static Cache getICdb() {
        if (inst == null) {
            throw new RuntimeException("SSDBs连接池未初始化.");
        }
        return inst;
    }

    @Override
    public Link getLink() {
        try {
            return this.lp.getLink();
        } catch (Exception ex) {
            // Wraps pool timeouts, disposed-pool errors and interruptions in an unchecked
            // exception.
            throw new RuntimeException("获取连接异常.", ex);
        }
    }

    @Override
    public Link getLinkInst(String host, String pwd,final int port) throws IOException {
        // The constructor passes null as pwd, so these links never send AUTH.
        return new QdbLink(host, pwd,port);
    }

    @Override
    public void release() {
        try {
            // Closes the idle links; a second call does nothing, and failures are only logged.
            this.lp.dispose();
        } catch (Exception ex) {
            this.log.warn("release pools error.", ex);
        }
    }
}
