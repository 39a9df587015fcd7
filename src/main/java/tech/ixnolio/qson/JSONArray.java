package tech.ixnolio.qson;

/**
 * A fastjson JSONArray whose fluent and nested getters give qson types.
 */
public class JSONArray<T> extends com.alibaba.fastjson.JSONArray {

    public JSONArray() {
    }

    public JSONArray(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public JSONObject getJSONObject(int index) {
        return (JSONObject) JSON.read(get(index));
    }

    @Override
    public JSONArray<T> fluentAdd(Object e) {
        super.fluentAdd(e);
        return this;
    }
}
