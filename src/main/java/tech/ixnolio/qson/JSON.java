package tech.ixnolio.qson;

import java.util.List;
import java.util.Map;

import tech.ixnolio.qson.serializer.SerializerFeature;

/**
 * Parsing and writing are handed on to fastjson. Parsed objects and arrays come back as qson
 * JSONObject and JSONArray at every depth.
 */
public class JSON {

    public static JSONObject parseObject(String text) {
        return (JSONObject) toQson(com.alibaba.fastjson.JSON.parseObject(text));
    }

    public static String toJSONString(Object object, SerializerFeature... features) {
        com.alibaba.fastjson.serializer.SerializerFeature[] fs = new com.alibaba.fastjson.serializer.SerializerFeature[features.length];
        for (int i = 0; i < features.length; i++) {
            fs[i] = com.alibaba.fastjson.serializer.SerializerFeature.valueOf(features[i].name());
        }
        return com.alibaba.fastjson.JSON.toJSONString(object, fs);
    }

    /**
     * A string is parsed first. A map is wrapped, not copied, so writes to the result reach it.
     */
    static Object read(Object value) {
        return toQson(value instanceof String ? com.alibaba.fastjson.JSON.parse((String) value) : value);
    }

    @SuppressWarnings("unchecked")
    private static Object toQson(Object value) {
        if (value instanceof Map && !(value instanceof JSONObject)) {
            JSONObject obj = new JSONObject((Map<String, Object>) value);
            obj.replaceAll((k, v) -> toQson(v));
            return obj;
        }
        if (value instanceof List && !(value instanceof JSONArray)) {
            JSONArray<Object> arr = new JSONArray<>(((List<?>) value).size());
            ((List<?>) value).forEach(v -> arr.add(toQson(v)));
            return arr;
        }
        return value;
    }
}
