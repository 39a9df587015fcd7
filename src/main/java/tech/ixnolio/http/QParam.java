/*
 * A sorted, concurrent map of string parameters that renders itself as a query string, a form body
 * or a JSON body. Keys come out in sorted order, so {b=2, a=1} always packs as "a=1&b=2". Because
 * the map is a ConcurrentSkipListMap, putting a null key or value throws NullPointerException, so
 * the null checks in pack and packEnc never find a stored null.
 */
package tech.ixnolio.http;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import tech.ixnolio.qson.JSONObject;

public class QParam extends ConcurrentSkipListMap<String, String> {

    public QParam() {
    }

    public QParam(Map<? extends String, ? extends String> m) {
        super(m);
    }

    public static QParam init() {
        return new QParam();
    }

    public static QParam init(Map<? extends String, ? extends String> m) {
        return new QParam(m);
    }
    
    public QBody qbody(){
        return QBody.form(this);
    }
    
    public QBody qJson(){
        return QBody.str(QBody.TEXT_JSON, json());
    }

    public String json() {
        return new JSONObject().fluentPutAll(this).toJSONString();
    }

    /**
     * Joins entries without encoding and drops the leading "&", so an empty map gives "".
     */
    public String pack() {
        StringBuilder sb = new StringBuilder();
        entrySet().forEach(en -> {
            if (en.getValue() == null) {
                return;
            }
            sb.append("&").append(en.getKey()).append("=").append(en.getValue());
        });
        if (sb.length() > 0) {
            return sb.substring(1);
        }
        return "";
    }

    /**
     * Keeps the leading "&" for packUrl to reuse. The one-argument URLEncoder.encode uses the
     * platform default charset.
     */
    public StringBuilder packEnc() {
        StringBuilder sb = new StringBuilder();
        entrySet().forEach(en -> {
            if (en.getValue() == null) {
                return;
            }
            sb.append("&").append(URLEncoder.encode(en.getKey())).append("=").append(URLEncoder.encode(en.getValue()));
        });
        return sb;
    }

    public String packUrl(String url) {
        StringBuilder sb = packEnc();
        if (sb.length() > 0) {
            if (url.contains("?")) {
                return sb.insert(0, url).toString();
            }
            return sb.replace(0, 1, "?").insert(0, url).toString();
        }
        return url;
    }

    public QParam fluentPut(String key, String value) {
        super.put(key, value);
        return this;
    }

    /**
     * Each value is stored as its getString form, and a key whose value reads as null makes the
     * map throw.
     */
    public QParam fluentPutAll(JSONObject obj) {
        obj.keySet().forEach((t) -> {
            super.put(t, obj.getString(t));
        });
        return this;
    }

}
