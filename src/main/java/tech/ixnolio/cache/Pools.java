package tech.ixnolio.cache;

import java.io.IOException;

/**
 * LinkPool calls getLinkInst when no idle link is queued. release disposes the pool.
 */
public interface Pools {
    /**
     * 获取连接
     *
     * @param hosts 主机地址
     * @param pwd   密码
     * @return
     */
    Link getLinkInst(String hosts, String pwd, final int port) throws IOException;

    /**
     * 释放连接
     */
    void release();
}
