/*
 * Keeps one TCP connection to a backend service. The constructors store the host, port, optional
 * password and timeout, then open the socket at once; if a password is set, they send an AUTH
 * request through the subclass's request method. A subclass builds the wire message, calls
 * _check_conn to reopen a dropped socket, sends with send, and reads the reply from
 * readSocketInfo. A pool attaches a listener with addEventListener. release hands the link back
 * through that listener, while close drops both the socket and the listener.
 */
package tech.ixnolio.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 后端服务数据连接，负责建立连接、认证与发送数据.
 *
 */
public abstract class Link {

    protected final Logger log = LogManager.getLogger(this.getClass());

    private Socket sock;

    private final String passwd;

    private final String host;

    private final int port;

    private final int timeout_ms;

    LinkPool.ConnectionEventListener connEvnLst;

    public Link(String host, int port) {
        this(host, port, null, 0);
    }

    public Link(String host, int port, String passwd) {
        this(host, port, passwd, 0);
    }

    /**
     * 初始化连接
     */
    public Link(String host, int port, int timeout_ms) {
        this(host, port, null, timeout_ms);
    }

    public Link(String host, int port, String passwd, int timeout_ms) {
        this.host = host;
        this.port = port;
        // A timeout of 0 becomes 5000 ms, so only a negative value reaches _init's `timeout_ms >
        // 0` check as false and skips keep-alive and the read timeout.
        if (timeout_ms == 0) {
            this.timeout_ms = 5000;
        } else {
            this.timeout_ms = timeout_ms;
        }
        this.passwd = passwd;
        // Connecting happens inside the constructor, so a failed connect comes out of `new` as a
        // RuntimeException. With a password, the AUTH request runs through the subclass's request
        // before the subclass constructor body has run.
        this._init();
    }

    /**
     * 检测连接是否存在
     */
    protected void _check_conn() throws IOException {
        // Reconnecting goes through _init, which calls close; close also clears any pool listener.
        if (this.sock == null || this.sock.isClosed() || !this.sock.isConnected()) {
            this._init();
        }
    }

    protected InputStream readSocketInfo() throws IOException {
        return this.sock.getInputStream();
    }

    private void _init() {
        if (this.sock != null) {
            this.close();
        }

        try {
            log.info("connect to server {} {} {}", host, port, timeout_ms);
            this.sock = new Socket(this.host, this.port);
            if (this.timeout_ms > 0) {
                this.sock.setKeepAlive(true);
                this.sock.setSoTimeout(this.timeout_ms);
            }
            this.sock.setTcpNoDelay(true);
            if (this.passwd != null) {
                // A failed login is only logged; the link stays open and usable.
                Response rs = this.request(Cmmd.AUTH, this.passwd);
                if ("ok".equalsIgnoreCase(rs.strVal())) {
                    log.info("登录认证成功！");
                } else {
                    log.warn("登录认证失败,请重新检查密码是否正常。");
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("初始化连接异常", e);
        }
    }

    /**
     * 调用后端服务接口
     *
     * @param cmd
     * @param params
     * @return
     */
    public Response request(final Cmmd cmd, final String... params) {
        // Wraps the varargs in a fixed-size list for the abstract overload.
        return this.request(cmd, Arrays.asList(params));
    }

    public abstract Response request(final Cmmd cmd, final List<String> params);

    public void close() {
        try {
            if (this.sock != null && !this.sock.isClosed()) {
                this.sock.close();
            }
        } catch (IOException e) {
            this.log.info("close socket error.", e);
        } finally {
            // Runs even when close throws, so afterwards the link never holds a socket or a
            // listener.
            this.sock = null;
            connEvnLst = null;
        }
    }

    /**
     * 释放此数据连接
     */
    synchronized public void release() {
        // With no listener attached this does nothing, so a link outside a pool is neither
        // returned nor closed.
        if (this.connEvnLst != null) {
            this.connEvnLst.release(this);
        }
    }

    public void send(MemoryStream buf) throws IOException {
        OutputStream os = this.sock.getOutputStream();
        // OutputStream.write(bytes, off, len) sends buf.size bytes of buf.buf starting at index
        // buf.data. The flush pushes them out before the reply is read.
        os.write(buf.buf, buf.data, buf.size);
        os.flush();
    }

    synchronized public void removeEventListener() {
        this.connEvnLst = null;
    }

    synchronized public void addEventListener(final LinkPool.ConnectionEventListener connEvnLst) throws Exception {
        // Only one listener at a time, so lending the same link twice without a release fails
        // here.
        if (this.connEvnLst != null) {
            throw new Exception("ConnectionEventListener is not null");
        }
        this.connEvnLst = connEvnLst;
    }

}
