/*
 * Turns Java numbers into fixed-width little-endian byte arrays and back, and turns text into
 * UTF-8 bytes and back. Each number method goes through one of two private helpers that set the
 * byte order.
 */
package tech.ixnolio.cache.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Numbers to bytes and back, little-endian like the 3-byte lengths of ByteStream; text is UTF-8.
 */
public class ByteUtil {

    /**
     * The buffer is exactly the type's width, so array() gives just those bytes: getBytes(1) gives
     * {1, 0, 0, 0} and getBytes((short) 258) gives {2, 1}.
     */
    private static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer wrap(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static byte[] getBytes(short data) {
        return allocate(2).putShort(data).array();
    }

    public static byte[] getBytes(int data) {
        return allocate(4).putInt(data).array();
    }

    public static byte[] getBytes(long data) {
        return allocate(8).putLong(data).array();
    }

    public static byte[] getBytes(float data) {
        return allocate(4).putFloat(data).array();
    }

    public static byte[] getBytes(double data) {
        return allocate(8).putDouble(data).array();
    }

    public static byte[] getBytes(String data) {
        return data.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The getters read from the start of the array. Bytes past the type's width are ignored, and
     * too few bytes raise BufferUnderflowException.
     */
    public static short getShort(byte[] bytes) {
        return wrap(bytes).getShort();
    }

    public static int getInt(byte[] bytes) {
        return wrap(bytes).getInt();
    }

    public static long getLong(byte[] bytes) {
        return wrap(bytes).getLong();
    }

    public static float getFloat(byte[] bytes) {
        return wrap(bytes).getFloat();
    }

    public static double getDouble(byte[] bytes) {
        return wrap(bytes).getDouble();
    }

    public static String getString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
