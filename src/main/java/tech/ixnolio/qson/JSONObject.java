/*
 * Narrows fastjson's object so that fluent calls return this type. Nested getters go through
 * JSON.read, which turns a stored map, list or JSON text into a qson JSONObject or JSONArray.
 */
package tech.ixnolio.qson;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Map;

/**
 * A fastjson JSONObject whose fluent and nested getters give qson types.
 */
public class JSONObject extends com.alibaba.fastjson.JSONObject {

    public JSONObject() {
    }

    public JSONObject(int initialCapacity) {
        super(initialCapacity);
    }

    public JSONObject(Map<String, Object> map) {
        super(map);
    }

    @Override
    public JSONObject fluentPut(String key, Object value) {
        super.fluentPut(key, value);
        return this;
    }

    @Override
    public JSONObject fluentPutAll(Map<? extends String, ? extends Object> m) {
        super.fluentPutAll(m);
        return this;
    }

    @Override
    public JSONObject getJSONObject(String key) {
        // A stored string is parsed and a stored plain map is wrapped. Writes to the result reach
        // a wrapped map, but they never reach stored JSON text.
        return (JSONObject) JSON.read(get(key));
    }

    @Override
    @SuppressWarnings("unchecked")
    public JSONArray<Object> getJSONArray(String key) {
        return (JSONArray<Object>) JSON.read(get(key));
    }

    @Override
    public Timestamp getTimestamp(String key) {
        return (Timestamp) super.getTimestamp(key);
    }

    @Override
    public Date getSqlDate(String key) {
        return (Date) super.getSqlDate(key);
    }

    /**
     * A copy without the entries whose value is null.
     */
    public JSONObject pack() {
        // Example: {a: 1, b: null} packs to {a: 1}, and the original keeps both entries.
        JSONObject obj = new JSONObject(size());
        forEach((k, v) -> {
            if (v != null) {
                obj.put(k, v);
            }
        });
        return obj;
    }
}
