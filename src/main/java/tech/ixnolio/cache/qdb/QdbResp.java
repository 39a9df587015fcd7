/*
 * Interprets raw reply blocks. The constructor removes the first block as the status;
 * client_error, not_found or an empty reply make the response not ok, and the remaining blocks
 * become the payload. Each accessor returns null, or false, unless the response is ok and check
 * confirms the command declares that result kind. The accessors convert the payload blocks with
 * the platform default charset.
 */
package tech.ixnolio.cache.qdb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tech.ixnolio.cache.Cmmd;
import tech.ixnolio.cache.Response;
import tech.ixnolio.cache.RtnType;
import tech.ixnolio.cache.util.LKV;
import tech.ixnolio.qson.JSONObject;

public class QdbResp extends Response {

    private final List<byte[]> raw;

    private boolean isOk = true;

    public QdbResp(final Cmmd rt, List<byte[]> raw) {
        super(rt);
        if (raw == null || raw.isEmpty()) {
            this.isOk = false;
        } else {
            // Removes the status from the caller's list in place. Any status other than the two
            // below leaves isOk true.
            byte[] stat = raw.remove(0);
            switch (new String(stat)) {
                case "client_error":
                    // For client_error, the next block is taken as the message and logged.
                    log.warn("client_error :{}::{}", rt, new String(raw.remove(0)));
                    this.isOk = false;
                    break;
                case "not_found":
                    this.isOk = false;
                    log.debug("not_found");
            }
        }
        this.raw = raw;
    }

    @Override
    public boolean isOk() {
        return this.isOk;
    }

    @Override
    public JSONObject rust() {
        if (this.isOk() && this.check(RtnType.JSON)) {
            // Pairs the blocks as key and value; an odd trailing block is skipped because the loop
            // stops at j-1. Five blocks give pairs (0,1) and (2,3), and block 4 is dropped.
            Map items = new ConcurrentHashMap<>(raw.size() / 2);
            int j = raw.size();
            for (int i = 0; i < j - 1; i = i + 2) {
                items.put(new String(raw.get(i)), new String(raw.get(i + 1)));
            }
            return new JSONObject(items);
        }
        return null;
    }

    @Override
    public Long numVal() {
        if (this.isOk() && this.check(RtnType.NUM) && !raw.isEmpty()) {
            byte[] digits = raw.get(0);
            long l = 0;
            // A leading '-' makes the result negative and starts the sum at 0; otherwise the first
            // byte is used as the first digit. "-42" runs 0, 4, 42 and returns -42; "123" runs 1,
            // 12, 123.
            boolean positive = digits[0] != '-';
            if (positive) {
                l = digits[0] - '0';
            }
            int j = digits.length;
            for (int i = 1; i < j; i++) {
                if (digits[i] >= '0' && digits[i] <= '9') {
                    l = l * 10 + digits[i] - '0';
                } else {
                    log.warn("无效的数值{}", new String(digits));
                    return null;
                }
            }
            return positive ? l : -l;
        } else {
            return null;
        }
    }

    @Override
    public String strVal() {
        if (this.isOk() && this.check(RtnType.STRING) && !raw.isEmpty()) {
            return new String(raw.get(0));
        }
        return null;
    }

    @Override
    public boolean boolVal() {
        // True only when the reply is ok and the command declares a BOOLEAN result; the payload is
        // never read.
        return this.isOk() && this.check(RtnType.BOOLEAN);
    }

    @Override
    public List<String> lstVal() {
        if (this.isOk() && this.check(RtnType.LIST)) {
            List<String> lst = new ArrayList<>(raw.size());
            int j = raw.size();
            for (int i = 0; i < j; i++) {
                lst.add(new String(raw.get(i)));
            }
            return lst;
        }
        return null;
    }

    @Override
    public Double doubleVal() {
        if (this.isOk() && this.check(RtnType.DOUBLE) && !raw.isEmpty()) {
            // Double.parseDouble throws NumberFormatException on text that is not a number.
            return Double.parseDouble(new String(raw.get(0)));
        }
        return null;
    }

    @Override
    public LKV ckv() {
        if (this.isOk() && this.check(RtnType.CKV)) {
            // A key and value reply must be exactly two blocks; any other count is logged and
            // yields null.
            if (raw.size() == 2) {
                return new LKV(new String(raw.get(0)), new String(raw.get(1)));
            } else {
                log.warn("异常数据值::-{}", raw);
            }
        }
        return null;
    }

    @Override
    public int intVal() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
