/*
 * Builds the codec's tagged byte format on top of ByteArrayOutputStream, with chainable writers
 * for tag bytes, raw bytes, length-prefixed payloads and zero terminators. mark and markEnd work
 * as a pair: mark reserves a length slot and returns its offset, and markEnd, called after the
 * payload is written, patches that slot in the internal buffer.
 */
package tech.ixnolio.cache.util;

import java.io.ByteArrayOutputStream;

public class ByteStream extends ByteArrayOutputStream {
    public ByteStream(int size){
        super(size);
    }
    public static ByteStream allocate(int size){
        return new ByteStream(size);
    }
    public static ByteStream allocate(){
        return new ByteStream(4096);
    }
    public ByteStream writeBytes(byte[] b){
        super.write(b,0,b.length);
        return this;
    }
    /**
     * Writes the tag, then the length as 3 little-endian bytes, then the payload; a 300-byte
     * payload gets 2C 01 00. Only the low 24 bits of the length are kept.
     */
    public ByteStream putBytes(DType type,byte[] b){
        int len = b.length;
        byte[] bytes = new byte[3];
        bytes[0] = (byte)(len & 0xFF);
        bytes[1] = (byte)( (len >> 8 ) & 0xFF);
        bytes[2] = (byte)( (len >> 16 ) & 0xFF);
        return this.put(type).writeBytes(bytes).writeBytes(b);
    }
    public ByteStream put(DType type){
        this.write(type.val);
        return this;
    }
    public ByteStream putInt(int b){
        return this.writeBytes(ByteUtil.getBytes(b));
    }
    public ByteStream put(String b){
        return this.writeBytes(ByteUtil.getBytes(b));
    }
    public ByteStream putEnd(){
        this.write(0);
        return this;
    }
    // Reserves 3 bytes for a length that markEnd fills in later
    public int mark(){
        int mark = count;
        byte[] bytes = new byte[3];
        write(bytes,0,3);
        return mark;
    }
    /**
     * Counts only the bytes written after the 3-byte slot: a mark of 10 with count now 25 gives
     * 12. The mark must come from this stream with no reset in between.
     */
    public void markEnd(int mark){
        int len = count - mark -3;
        byte[] bytes = new byte[3];
        bytes[0] = (byte)(len & 0xFF);
        bytes[1] = (byte)( (len >> 8 ) & 0xFF);
        bytes[2] = (byte)( (len >> 16 ) & 0xFF);
        System.arraycopy(bytes,0,this.buf,mark,3);
    }
}
