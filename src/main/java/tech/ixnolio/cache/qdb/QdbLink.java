/*
 * Speaks a line-based block protocol. Each block is written as its decimal byte length, '\n', the
 * bytes and '\n', and a bare '\n' ends the packet. request sends such a packet, and readResp
 * parses the reply into raw blocks for QdbResp. On protocol or I/O errors the socket is closed and
 * an empty, not-ok response is returned. Every call ends by calling release, which hands the link
 * back to its pool listener, if one is attached.
 */
package tech.ixnolio.cache.qdb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tech.ixnolio.cache.Cmmd;
import tech.ixnolio.cache.Link;
import tech.ixnolio.cache.MemoryStream;
import tech.ixnolio.cache.Response;
import tech.ixnolio.cache.SExcp;

public class QdbLink extends Link {

    // 协议分隔符 '\n'
    private static final int LF_CHAR = '\n';

    public QdbLink(String host, int port) {
        super(host, port);
    }

    public QdbLink(String host, String pwd, int port) {
        super(host, port, pwd);
    }

    public QdbLink(String host, int port, int timeout_ms) {
        super(host, port, timeout_ms);
    }

    @Override
    public Response request(final Cmmd cmd, final List<String> params) {
        //协议类型处理
        MemoryStream buf = new MemoryStream(4096);
        // For a command named "get" with one parameter "key", the packet is "3\nget\n3\nkey\n\n".
        buf.write(Integer.toString(cmd.CMD_SSDB.length()));
        buf.write(LF_CHAR);
        buf.write(cmd.CMD_SSDB);
        buf.write(LF_CHAR);
        for (String t : params) {
            // getBytes uses the platform default charset. The byte count, not the char count, is
            // written, so multi-byte text has a length prefix that matches its payload.
            byte[] bs = t.getBytes();
            buf.write(Integer.toString(bs.length));
            buf.write(LF_CHAR);
            buf.write(bs);
            buf.write(LF_CHAR);
        }
        // The empty line tells the server the request is complete.
        buf.write(LF_CHAR);

        try {
            //检查接口服务连接问题
            this._check_conn();

            //发送数据
            this.send(buf);

            //读入流返回信息
            return new QdbResp(cmd, QdbLink.readResp(this.readSocketInfo()));
        } catch (SExcp | IOException e) {
            // Only SExcp and IOException are caught. The listener is cleared first, so the finally
            // block's release leaves the broken link out of the pool.
            this.log.warn("处理指令发送或接收异常", e);
            this.removeEventListener();
            this.close();
        } finally {
            //释放链接
            this.release();
        }
        // An empty block list makes QdbResp mark the response not ok.
        return new QdbResp(cmd, new ArrayList<>());
    }

    /**
     * The first block is required, and an immediate blank line counts as a protocol error. Further
     * blocks are read until a blank line. The reply "2\nok\n1\n5\n\n" yields the blocks ok and 5.
     */
    static List<byte[]> readResp(InputStream in) throws IOException {
        byte[] data = QdbLink.readBlock(in);
        if (data == null) {
            throw new SExcp("protocol error. unexpect \\n");
        }
        List<byte[]> lst = new ArrayList<>(4);
        lst.add(data);

        while (true) {
            data = QdbLink.readBlock(in);
            if (data != null) {
                lst.add(data);
            } else {
                break;
            }
        }
        return lst;
    }

    /**
     * Refuses any digit that would push len*10+v above Integer.MAX_VALUE. With len 214748364 and
     * digit 8, (2147483647-8)/10 is 214748363, which is less than len, so it throws.
     */
    private static int appendDigit(int len, int d) {
        int v = d - '0';
        if (len > (Integer.MAX_VALUE - v) / 10) {
            throw new SExcp("protocol error. block length overflow");
        }
        return len * 10 + v;
    }

    private static byte[] readBlock(InputStream in) throws IOException {
        int len = 0;
        // read len
        int d = in.read();
        if (d == LF_CHAR) { //空行表示响应结束
            return null;
        }

        // The first byte must be a digit; -1 (end of stream) also lands in the error branch.
        if (d >= '0' && d <= '9') {
            len = QdbLink.appendDigit(len, d);
        } else {
            throw new SExcp("protocol error. unexpect byte=" + d);
        }
        while (true) {
            d = in.read();
            if (d >= '0' && d <= '9') {
                len = QdbLink.appendDigit(len, d);
            } else {
                break;
            }
        }
        // read packet
        if (d == LF_CHAR) {
            byte[] data;
            if (len > 0) {
                // Reads at most 8192 bytes at a time, so a large declared length does not allocate
                // its full size before the data arrives. A length of 20000 takes reads of 8192,
                // 8192 and 3616 bytes at most.
                int chunkSize = len > 8192 ? 8192 : len;
                ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
                byte[] chunk = new byte[chunkSize];
                int count = 0;
                while (count < len) {
                    // read may return fewer bytes than asked, so the loop runs until count reaches
                    // len; a return of 0 simply retries.
                    int r = in.read(chunk, 0, len - count > chunkSize ? chunkSize : len - count);
                    if (r > 0) {
                        bos.write(chunk, 0, r);
                        count += r;
                    } else if (r == -1) {
                        throw new SExcp("protocol error. unexpect stream end!");
                    }
                }
                data = bos.toByteArray();
            } else {
                data = new byte[0];
            }
            // 块结束符
            d = in.read();
            // Each block must be followed by its own '\n'; anything else is a protocol error.
            if (d == LF_CHAR) {
                return data;
            } else {
                throw new SExcp("protocol error. unexpect byte=" + d);
            }
        } else {
            throw new SExcp("protocol error. unexpect byte=" + d);
        }
    }

}
