/*
 * A result map built by QHttp. "__code" holds 0 for success or one of the ERR_ codes, "__str"
 * holds the raw body, and further keys hold the length, the type, an error message and the HTTP
 * status. Null keys and values are never stored, and toCacheStr and init convert to and from the
 * cached text form.
 */
package tech.ixnolio.http;

import java.util.Map;

import tech.ixnolio.qson.JSON;
import tech.ixnolio.qson.JSONObject;

public class QResp extends JSONObject {

    public static final int
            ERR_NOT_REQ = 11,
            ERR_REQ_ERR = 12,
            ERR_READ_RESP = 13,
            ERR_NO_RESP = 14,
            ERR_REQ_SUCC = 0;
    public static final String
            STR_CODE = "__code",
            ORI_STR = "__str",
            ORI_STR_LEN = "__str_len",
            ORI_STR_TYPE = "__str_type",
            ERR_MSG = "__msg";

    public static QResp init(String info) {
        JSONObject obj = JSON.parseObject(info);
        return new QResp().fluentPutAll(obj);
    }

    /**
     * Keeps only five fields, so "__http_code" and "__http_msg" are lost when a response is cached
     * and read back through init.
     */
    public String toCacheStr() {
        return new JSONObject()
                .fluentPut(ORI_STR, getString(ORI_STR))
                .fluentPut(ORI_STR_LEN, getInteger(ORI_STR_LEN))
                .fluentPut(ORI_STR_TYPE, getString(ORI_STR_TYPE))
                .fluentPut(ERR_MSG, getString(ERR_MSG))
                .fluentPut(STR_CODE, getInteger(STR_CODE))
                .toJSONString();
    }

    @Override
    public QResp fluentPut(String key, Object value) {
        // Skipping nulls means an absent value leaves no key at all rather than a null entry.
        if (value == null) {
            return this;
        }
        super.fluentPut(key, value);
        return this;
    }

    @Override
    public QResp fluentPutAll(Map<? extends String, ? extends Object> m) {
        if (m == null) {
            return this;
        }
        m.forEach((t, u) -> {
            if (t == null || u == null) {
                return;
            }
            super.fluentPut(t, u);
        });
        return this;
    }

    public JSONObject json() {
        return getJSONObject(ORI_STR);
    }

    public String xml() {
        return getString(ORI_STR);
    }

    public String str() {
        return getString(ORI_STR);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Returns false only when the body parses to an object whose "err" equals 0. A missing "err",
     * any other value, an absent body or a parse failure all give true.
     */
    public boolean err() {
        try {
            final JSONObject rs = this.json();
            if (rs.containsKey("err") && 0 == rs.getInteger("err")) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }
}
