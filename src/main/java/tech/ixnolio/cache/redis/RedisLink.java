/*
 * Speaks the Redis serialization protocol over one connection: request encodes a command and its
 * arguments as an array of bulk strings, sends it and parses the single reply into a RedisResp.
 * Parsing reads the first byte to choose the reply type. Status, error and integer replies keep
 * the rest of the line, bulk replies keep exactly the announced number of bytes, and array replies
 * recurse per element and are flattened. A protocol or I/O failure closes the connection and comes
 * back as a failed response rather than an exception.
 */
package tech.ixnolio.cache.redis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import tech.ixnolio.cache.Cmmd;
import tech.ixnolio.cache.Link;
import tech.ixnolio.cache.MemoryStream;
import tech.ixnolio.cache.Response;
import tech.ixnolio.cache.SExcp;

public class RedisLink extends Link {

    /**
     * Type markers: '$' bulk string, '*' array, '+' status, '-' error, ':' integer.
     */
    private final static byte DOLLAR_BYTE = '$';
    private final static byte ASTERISK_BYTE = '*';
    private final static byte PLUS_BYTE = '+';
    private final static byte MINUS_BYTE = '-';
    private final static byte COLON_BYTE = ':';

    public RedisLink(String host, int port) {
        super(host, port);
    }

    public RedisLink(String host, int port, String passwd) {
        super(host, port, passwd);
    }

    public RedisLink(String host, int port, int timeout_ms) {
        super(host, port, timeout_ms);
    }

    public RedisLink(String host, int port, String passwd, int timeout_ms) {
        super(host, port, passwd, timeout_ms);
    }

    @Override
    public synchronized Response request(Cmmd cmd, List<String> params) {
        MemoryStream buf = new MemoryStream(4096);
        buf.write(ASTERISK_BYTE);
        buf.write(Integer.toString(params.size() + 1));
        buf.write('\r');
        buf.write('\n');

        // The command name uses the platform default charset while parameters are encoded as
        // UTF-8; the framed lengths are byte counts, not character counts.
        pack(buf, cmd.CMD_REDIS.getBytes());
        params.forEach(x -> pack(buf, x.getBytes(StandardCharsets.UTF_8)));
        try {
            _check_conn();
            send(buf);
            return readResp(cmd, readSocketInfo());
        } catch (SExcp | IOException e) {
            log.warn("处理指令发送或接收异常", e);
            // Dropping the connection discards any partly read reply. The exception message
            // becomes the body of a failed RedisResp.
            removeEventListener();
            close();
            return new RedisResp(cmd, false, e.getMessage().getBytes());
        } finally {
            // Runs after both success and failure.
            release();
        }
    }

    /**
     * Frames one argument as a bulk string of "$", byte length, CRLF, the bytes and CRLF, so "abc"
     * becomes "$3\r\nabc\r\n".
     */
    private void pack(MemoryStream buf, byte[] val) {
        buf.write(DOLLAR_BYTE);
        buf.write(Integer.toString(val.length));
        buf.write('\r');
        buf.write('\n');
        buf.write(val);
        buf.write('\r');
        buf.write('\n');
    }
    
    /**
     * Returns null on an unrecognised type byte or at end of stream (-1); inside an array this is
     * turned into a protocol error.
     */
    static Response readResp(Cmmd cmmd, InputStream in) throws IOException {
        switch (in.read()) {
            case PLUS_BYTE: {
                return new RedisResp(cmmd, true, readBlock(in));
            }
            case MINUS_BYTE: {
                // An error reply becomes a failed response whose block holds the server's message.
                return new RedisResp(cmmd, false, readBlock(in));
            }
            case COLON_BYTE: {
                return new RedisResp(cmmd, true, readBlock(in));
            }
            case DOLLAR_BYTE: {
                // A nil bulk string ("$-1") gives a successful response with a null block.
                return new RedisResp(cmmd, true, readBlockItem(in));
            }
            case ASTERISK_BYTE: {
                // A nil array ("*-1") gives size -1, so the loop does not run and the result is an
                // empty list. Capping the capacity at 1024 keeps a large announced count from
                // preallocating a huge list.
                int size = readBlockLength(in).intValue();
                List<byte[]> lst = new ArrayList<>(Math.min(size, 1024) + 1);
                for (int i = 0; i < size; i++) {
                    // Each element is read whole, so the stream stays in step. A bulk, integer,
                    // status or error element is kept as its bytes; a nested array adds its elements
                    // in place.
                    RedisResp item = (RedisResp) readResp(cmmd, in);
                    if (item == null) {
                        throw new SExcp("protocol error. unexpect stream end!");
                    } else if (item.raw != null) {
                        lst.addAll(item.raw);
                    } else {
                        lst.add(item.block);
                    }
                }
                return new RedisResp(cmmd, lst);
            }
        }
        return null;
    }

    /**
     * Reads up to CR, then drops the byte after it without checking it.
     */
    private static byte[] readBlock(InputStream in) throws IOException {
        ByteArrayOutputStream rs = new ByteArrayOutputStream(64);//返回值
        int d;
        while ((d = in.read()) != '\r') {
            if (d == -1) {
                throw new SExcp("protocol error. unexpect stream end!");
            }
            rs.write(d);
        }
        in.read();
        return rs.toByteArray();
    }

    /**
     * Parses a signed decimal length ended by CRLF: for "-1\r\n" it sets the sign, reads 1, skips
     * CR, stops at LF and returns -1. A line that starts with LF gives null, and any other
     * non-digit first byte or terminator is a protocol error.
     */
    private static Long readBlockLength(InputStream in) throws IOException {
        long len = 0;
        boolean positive = true;

        int d = in.read();
        if (d == '-') {
            positive = false;
            d = in.read();
        }
        if (d == '\n') {
            return null;
        }
        if (d >= '0' && d <= '9') {
            len = len * 10 + (d - '0');
        } else {
            throw new SExcp("protocol error. unexpect byte=" + d);
        }

        // digits are accumulated, '\r' is skipped, anything else ends the length
        while (((d = in.read()) >= '0' && d <= '9') || d == '\r') {
            if (d != '\r') {
                len = len * 10 + (d - '0');
            }
        }
        if (d == '\n') {
            return positive ? len : -len;
        }
        throw new SExcp("protocol error. unexpect byte=" + d);
    }

    private static byte[] readBlockItem(InputStream in) throws IOException {
        long size = readBlockLength(in);
        // A negative size means nil and returns null without reading a payload or a trailing CRLF.
        if (size < 0) {
            return null;
        }
        if (size > Integer.MAX_VALUE) {
            throw new SExcp("protocol error. block too large=" + size);
        }
        int len = (int) size;

        // The capacity is capped at 8192 so an announced size cannot force a large allocation
        // before any bytes arrive.
        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(len, 8192));
        if (len > 0) {
            byte[] chunk = new byte[8192];
            int r, count = 0;
            // A read can return fewer bytes than asked for, so the loop runs until exactly len
            // bytes are collected; a read of 0 just tries again.
            while (count < len) {
                if ((r = in.read(chunk, 0, Math.min(chunk.length, len - count))) > 0) {
                    data.write(chunk, 0, r);
                    count += r;
                } else if (r == -1) {
                    throw new SExcp("protocol error. unexpect stream end!");
                }
            }
        }
        // The payload must be followed by CRLF; checking it keeps the stream aligned on the start
        // of the next reply.
        int cr = in.read();
        int lf = in.read();
        if (cr == '\r' && lf == '\n') {
            return data.toByteArray();
        } else {
            throw new SExcp("protocol error. unexpect byte=");
        }
    }

}
