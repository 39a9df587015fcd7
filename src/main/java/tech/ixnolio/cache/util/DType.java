/*
 * Lists the wire tags of the codec: each constant holds its tag byte, that byte shifted into the
 * top 8 bits of an int, and a payload length. A positive length is a fixed payload size, 0 means
 * the tag alone carries the value, and -1 marks a variable payload whose size comes from a 3-byte
 * prefix in the _LEN variants or from the end of the input otherwise. make turns a tag byte read
 * from data back into its constant.
 */
package tech.ixnolio.cache.util;

public enum DType {
    NULL(0x10,0),
    EMPTY_STRING(0x14,0),
    EMPTY_JSONARRAY(0x11,0),
    EMPTY_JSONOBJECT(0x12,0),
    EMPTY_BYTESTREAM(0x13,0),

    BOOLEAN_TRUE(0x01,0),
    BOOLEAN_FALSE(0x00,0),
    INT(0x03,4),
    LONG(0x04,8),
    FLOAT(0x05,4),
    DOUBLE(0x06,8),
    CHAR_STREAM(0x07),

    STRING(0x08),
    BYTE_STREAM(0x09),
    JSONOBJECT(0x0a),
    JSONARRAY(0x0b),
    DATE(0x0c,8),

    STRING_LEN(0x18),
    CHAR_STREAM_LEN(0x17),
    BYTE_STREAM_LEN(0x19),
    JSONOBJECT_LEN(0x1a),
    JSONARRAY_LEN(0x1b),

    SHORT(0x02,2);
    final int val;
    final int mval;
    final int mlen;
    DType(int val){
        this.val = val;
        this.mval = val << 24;
        this.mlen = -1;
    }
    DType(int val,int len){
        this.val = val;
        this.mval = val << 24;
        this.mlen = len;
    }
    /**
     * Any unknown code, including a byte that arrives negative, maps to NULL, so a bad tag decodes
     * as null with no payload.
     */
    public static DType make(int data){
        switch (data){
            case 0x00:return  DType.BOOLEAN_FALSE;
            case 0x01:return  DType.BOOLEAN_TRUE;
            case 0x02:return  DType.SHORT;
            case 0x03:return  DType.INT;
            case 0x04:return  DType.LONG;
            case 0x05:return  DType.FLOAT;
            case 0x06:return  DType.DOUBLE;
            case 0x07:return  DType.CHAR_STREAM;
            case 0x08:return  DType.STRING;
            case 0x09:return  DType.BYTE_STREAM;
            case 0x0a:return  DType.JSONOBJECT;
            case 0x0b:return  DType.JSONARRAY;
            case 0x0c:return  DType.DATE;
            case 0x10:return  DType.NULL;
            case 0x11:return DType.EMPTY_JSONARRAY;
            case 0x12:return DType.EMPTY_JSONOBJECT;
            case 0x13:return DType.EMPTY_BYTESTREAM;
            case 0x14:return DType.EMPTY_STRING;
            case 0x17:return DType.CHAR_STREAM_LEN;
            case 0x18:return DType.STRING_LEN;
            case 0x19:return DType.BYTE_STREAM_LEN;
            case 0x1a:return DType.JSONOBJECT_LEN;
            case 0x1b:return DType.JSONARRAY_LEN;
            default:
                return DType.NULL;
        }
    }
}
