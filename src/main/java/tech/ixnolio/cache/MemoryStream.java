package tech.ixnolio.cache;

import java.util.Arrays;

/**
 * A growing byte buffer for one request. Link.send writes size bytes of buf from offset data.
 */
public class MemoryStream {

    byte[] buf;

    int data;

    int size;

    public MemoryStream(int capacity) {
        this.buf = new byte[capacity];
    }

    public void write(int b) {
        ensure(1);
        this.buf[this.data + this.size++] = (byte) b;
    }

    /**
     * Written in the default charset, as QdbLink encodes its parameters.
     */
    public void write(String str) {
        write(str.getBytes());
    }

    public void write(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, this.buf, this.data + this.size, bytes.length);
        this.size += bytes.length;
    }

    private void ensure(int more) {
        int need = this.data + this.size + more;
        if (need > this.buf.length) {
            this.buf = Arrays.copyOf(this.buf, Math.max(need, this.buf.length * 2));
        }
    }
}
