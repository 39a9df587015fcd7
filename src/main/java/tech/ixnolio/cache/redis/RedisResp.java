/*
 * Holds one parsed reply in one of two shapes: raw, the flattened elements of an array reply, or
 * block, the bytes of a single status, error, integer or bulk reply. Each accessor first calls
 * isOk, which logs a failure, and check against the expected return type, then decodes the
 * matching shape. When either test fails the result is null, or -1 for intVal and false for
 * boolVal.
 */
package tech.ixnolio.cache.redis;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tech.ixnolio.cache.Cmmd;
import tech.ixnolio.cache.Response;
import tech.ixnolio.cache.RtnType;
import tech.ixnolio.cache.util.LKV;
import tech.ixnolio.qson.JSONObject;

public class RedisResp extends Response {


    /**
     * Array elements in reply order, null for a nil element; set only by the array constructor.
     */
    List<byte[]> raw;
    private final boolean isOk;
    /**
     * Bytes of a single reply; null for array replies and for a nil bulk string.
     */
    byte[] block;

    public RedisResp(Cmmd rt, List<byte[]> raw) {
        super(rt);
        isOk = true;
        this.raw = raw;
    }

    public RedisResp(Cmmd rt, boolean isOk, byte[] block) {
        super(rt);
        this.isOk = isOk;
        this.block = block;
    }


    @Override
    public JSONObject rust() {
        if (isOk() && check(RtnType.JSON)) {
            // Elements are read as alternating field and value: 5 elements give pairs (0,1) and
            // (2,3), and the fifth is dropped by the i < j - 1 bound.
            Map items = new ConcurrentHashMap(raw.size() / 2);
            int j = raw.size();
            for (int i = 0; i < j - 1; i += 2) {
                items.put(new String(raw.get(i), StandardCharsets.UTF_8), new String(raw.get(i + 1), StandardCharsets.UTF_8));
            }
            return new JSONObject(items);
        }
        return null;
    }

    @Override
    public List<String> lstVal() {
        if (isOk() && check(RtnType.LIST)) {
            List<String> lst = new ArrayList<>(raw.size());
            int j = raw.size();
            for (int i = 0; i < j; i++) {
                lst.add(new String(raw.get(i), StandardCharsets.UTF_8));
            }
            return lst;
        }
        return null;
    }

    /**
     * The elements of an array reply as text, null where an element is nil; null when the reply
     * failed.
     */
    List<String> vals() {
        if (!isOk() || raw == null) {
            return null;
        }
        List<String> lst = new ArrayList<>(raw.size());
        raw.forEach(v -> lst.add(v == null ? null : new String(v, StandardCharsets.UTF_8)));
        return lst;
    }

    @Override
    public Long numVal() {
        if (isOk() && check(RtnType.NUM)) {
            // Starting at index 1 also covers unsigned values, because a leading digit is taken
            // into l first, so "123" goes 1, 12, 123.
            int i = 1;
            long l = 0;
            // After a leading '-', digits start at index 1, so "-42" gives -42.
            boolean positive = block[0] != '-';
            if (positive) {
                l = block[0] - '0';
            }
            int j = block.length;
            for (; i < j; i++) {
                if (!(block[i] >= '0' && block[i] <= '9')) {
                    log.warn("无效的数值{}", new String(block));
                    // Any non-digit after the first byte rejects the value, so "1.5" is logged and
                    // gives null.
                    return null;
                }
                l = l * 10 + (block[i] - '0');
            }
            return positive ? l : -l;
        }
        return null;
    }

    @Override
    public int intVal() {
        if (isOk() && check(RtnType.NUM)) {
            int i = 1;
            int l = 0;
            // Same parsing as numVal but in int arithmetic; -1 is also what a failed or
            // non-numeric reply returns.
            boolean positive = block[0] != '-';
            if (positive) {
                l = block[0] - '0';
            }
            int j = block.length;
            for (; i < j; i++) {
                if (!(block[i] >= '0' && block[i] <= '9')) {
                    log.warn("无效的数值{}", new String(block));
                    return -1;
                }
                l = l * 10 + (block[i] - '0');
            }
            return positive ? l : -l;
        }
        return -1;
    }

    @Override
    public String strVal() {
        if (isOk() && check(RtnType.STRING) && block != null) {
            return new String(block, StandardCharsets.UTF_8);
        }
        return null;
    }

    @Override
    public boolean isOk() {
        // A failed response keeps the error text in block, and it is logged each time isOk is
        // called.
        if (!isOk) {
            log.warn("{}业务处理失败::-{}", rt, new String(block, StandardCharsets.UTF_8));
        }
        return isOk;
    }

    @Override
    public boolean boolVal() {
        return isOk() && check(RtnType.BOOLEAN);
    }

    @Override
    public LKV ckv() {
        if (isOk() && check(RtnType.CKV)) {
            // Two elements are read as key then value, such as a blocking pop's list name and
            // popped element. An empty array gives null, and any other count is logged and also
            // gives null.
            switch (raw.size()) {
                case 0:
                    break;
                case 2:
                    return new LKV(
                            new String(raw.get(0), StandardCharsets.UTF_8),
                            new String(raw.get(1), StandardCharsets.UTF_8));
                default:
                    log.warn("异常数据值::-{}", raw);
            }
        }
        return null;
    }

    @Override
    public Double doubleVal() {
        if (isOk() && check(RtnType.DOUBLE) && block != null) {
            // The text is parsed with Double.parseDouble, so a non-numeric block throws
            // NumberFormatException.
            return Double.parseDouble(new String(block));
        }
        return null;
    }

}
