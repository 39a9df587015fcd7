/*
 * Implements ICache on top of one Link. Each operation picks a Cmmd constant, passes the key and
 * its string arguments to link.request, and converts the reply with the accessor that fits the
 * command (strVal, boolVal, numVal, doubleVal, lstVal or rust). The cacheJSONObject, cacheQResp
 * and cacheRecordSet pairs turn values into strings, store them through setx with a timeout and
 * read them back through get. The class is abstract: it does not define setx, hPop, hclear,
 * zclear, qclear or bPop, and it never assigns link, so a subclass supplies them.
 */
package tech.ixnolio.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tech.ixnolio.bcore.mo.Record;
import tech.ixnolio.bcore.mo.RecordSet;
import tech.ixnolio.http.QResp;
import tech.ixnolio.qson.JSON;
import tech.ixnolio.qson.JSONObject;
import tech.ixnolio.util.LxCipher;

public abstract class Cache implements ICache {
    protected final Logger log = LogManager.getLogger(getClass());
    /**
     * Shared connection used by every request. Subclasses assign it; until then getLink() returns
     * null and each call fails with a NullPointerException.
     */
    protected Link link;

    public Link getLink() {
        return link;
    }

    public void close() {
        getLink().close();
    }

    @Override
    public String get(String key) {
        return getLink().request(Cmmd.GET, key).strVal();
    }

    @Override
    public String getset(String key, String val) {
        return getLink().request(Cmmd.GETSET, key, val).strVal();
    }

    @Override
    public JSONObject cacheJSONObject(String key) {
        return JSON.parseObject(this.get(key));
    }

    @Override
    public void cacheJSONObject(String key, JSONObject obj, int timeout) {
        // Writes are skipped silently, with no error or return value, when timeout is below 1 (for
        // example 0 or -5), when key is null or when obj is null. Only otherwise does setx store
        // the JSON text with that timeout.
        if (timeout < 1) {
            return;
        }

        if (key == null) {
            return;
        }

        if (obj == null) {
            return;
        }

        this.setx(key, obj.toJSONString(), timeout);
    }

    @Override
    public QResp cacheQResp(String key) {
        return QResp.init(this.get(key));
    }

    @Override
    public void cacheQResp(String key, QResp obj, int timeout) {
        if (timeout < 1) {
            return;
        }

        if (key == null) {
            return;
        }

        if (obj == null) {
            return;
        }

        // A QResp that reports an error is never cached, so a failed response is not served from
        // the cache later.
        if (obj.err()) {
            return;
        }

        this.setx(key, obj.toCacheStr(), timeout);
    }

    @Override
    public RecordSet<Record> cacheRecordSet(String key) {
        return RecordSet.init(this.get(key));
    }

    @Override
    public void cacheRecordSet(String key, RecordSet<Record> recordset, int timeout) {
        if (timeout < 1) {
            return;
        }
        if (key == null) {
            return;
        }
        if (recordset == null) {
            return;
        }

        this.setx(key, recordset.toCacheStr(), timeout);
    }

    @Override
    public String getKeys(String sql) {
        // A key is the prefix hsfc. followed by LxCipher.MD5 of the text. The JSONObject overload
        // passes its toJSONString output here, so two objects share a key only when their
        // serialized text matches.
        return "hsfc." + LxCipher.MD5(sql);
    }

    @Override
    public String getKeys(JSONObject data) {
        if (data == null) {
            return null;
        }
        return this.getKeys(data.toJSONString());
    }

    @Override
    public boolean set(String key, String val) {
        return getLink().request(Cmmd.SET, key, val).boolVal();
    }

    @Override
    public boolean setNx(String key, String val) {
        // SETNX replies with a number. Only a reply equal to 1 counts as success, so 0, any other
        // value or a null numVal gives false. exists and hexists use the same test.
        return Long.valueOf(1).equals(getLink().request(Cmmd.SETNX, key, val).numVal());
    }

    @Override
    public boolean exists(String key) {
        return Long.valueOf(1).equals(getLink().request(Cmmd.EXISTS, key).numVal());
    }

    @Override
    public boolean del(String key) {
        return getLink().request(Cmmd.DEL, key).boolVal();
    }

    @Override
    public Long incr(String key) {
        return getLink().request(Cmmd.INCR, key).numVal();
    }

    @Override
    public Long decr(String key) {
        return getLink().request(Cmmd.DECR, key).numVal();
    }

    @Override
    public JSONObject mget(String... keys) {
        return getLink().request(Cmmd.MULTI_GET, keys).rust();
    }

    @Override
    public boolean mset(JSONObject m) {
        // Passing null as name makes cvMap2Lst emit bare key/value pairs, for example {a:1, b:"x"}
        // becomes [a, 1, b, x]. mhset passes its hash name, so the name comes first.
        return getLink().request(Cmmd.MULTI_SET, cvMap2Lst(null, m)).boolVal();
    }

    @Override
    public boolean mdel(String... key) {
        return getLink().request(Cmmd.MULTI_DEL, key).boolVal();
    }

    @Override
    public boolean expire(String key, int sec) {
        // The seconds are sent as a decimal string, for example 30 becomes "30". The same %d
        // formatting carries the by amounts and queue positions below.
        return getLink().request(Cmmd.EXPIRE, key, String.format("%d", sec)).boolVal();
    }

    @Override
    public boolean hset(String name, String key, String val) {
        return getLink().request(Cmmd.HSET, name, key, val).boolVal();
    }

    @Override
    public boolean mhset(String name, JSONObject obj) {
        return getLink().request(Cmmd.MULTI_HSET, cvMap2Lst(name, obj)).boolVal();
    }

    @Override
    public String hget(String name, String key) {
        return getLink().request(Cmmd.HGET, name, key).strVal();
    }

    @Override
    public JSONObject hget(String name) {
        return getLink().request(Cmmd.HGETALL, name).rust();
    }

    public boolean hDel(String name, String key) {

        return getLink().request(Cmmd.HDEL, name, key).boolVal();

    }

    public boolean hDel(String name, String... key) {
        // Copies the varargs into a growable ArrayList because hDel(String, List) inserts the name
        // at index 0, which a fixed-size Arrays.asList list would reject with
        // UnsupportedOperationException.
        List l = new ArrayList();
        l.addAll(Arrays.asList(key));
        return this.hDel(name, l);
    }

    @Override
    public boolean hDel(String name, List key) {
        // An empty key list returns false without contacting the server.
        if (key.isEmpty()) {

            return false;

        }

        // Prepends the hash name to the caller's list, so the list is changed in place. For
        // example, hDel("h", [a, b]) sends [h, a, b] and leaves the caller holding [h, a, b].
        key.add(0, name);

        return getLink().request(Cmmd.MULTI_HDEL, key).boolVal();
    }

    @Override
    public List hKeys(String name) {
        return getLink().request(Cmmd.HKEYS, name).lstVal();
    }

    @Override
    public Long hsize(String name) {
        return getLink().request(Cmmd.HSIZE, name).numVal();
    }

    @Override
    public Long hincr(String name, String key) {

        return this.hincr(name, key, 1L);
    }

    @Override
    public Long hincr(String name, String key, long by) {

        return getLink().request(Cmmd.HINCR, name, key, String.format("%d", by)).numVal();
    }

    @Override
    public Long hdecr(String name, String key) {
        return this.hdecr(name, key, 1L);
    }

    @Override
    public Long hdecr(String name, String key, long by) {

        return getLink().request(Cmmd.HDECR, name, key, String.format("%d", by)).numVal();
    }

    @Override
    public boolean hexists(String name, String key) {

        return Long.valueOf(1).equals(getLink().request(Cmmd.HEXISTS, name, key).numVal());
    }

    @Override
    public Double zGet(String name, String key) {

        return getLink().request(Cmmd.ZGET, name, key).doubleVal();
    }

    @Override
    public boolean zset(String name, String key, double val) {
        // The score is formatted with %f, which keeps six decimal places, for example 2.5 becomes
        // "2.500000".
        return getLink().request(Cmmd.ZSET, name, key, String.format("%f", val)).boolVal();
    }

    @Override
    public boolean zdel(String name, String key) {

        return getLink().request(Cmmd.ZDEL, name, key).boolVal();
    }

    @Override
    public Long zincr(String name, String key) {

        return this.zincr(name, key, 1L);
    }

    @Override
    public Long zincr(String name, String key, long by) {

        return getLink().request(Cmmd.ZINCR, name, key, String.format("%d", by)).numVal();
    }

    @Override
    public Long zdecr(String name, String key) {
        return this.zdecr(name, key, 1L);
    }

    @Override
    public Long zdecr(String name, String key, long by) {

        return getLink().request(Cmmd.ZDECR, name, key, String.format("%d", by)).numVal();
    }

    @Override
    public Long zcount(String name) {
        return getLink().request(Cmmd.ZCOUNT, name, "", "").numVal();
    }

    @Override
    public Double zsum(String name) {

        return getLink().request(Cmmd.ZSUM, name, "", "").doubleVal();
    }

    @Override
    public Double zavg(String name) {
        return getLink().request(Cmmd.ZAVG, name, "", "").doubleVal();
    }

    @Override
    public Long zsize(String name) {
        return getLink().request(Cmmd.ZSIZE, name).numVal();
    }

    @Override
    public Long qsize(String name) {
        return getLink().request(Cmmd.QSIZE, name).numVal();
    }

    @Override
    public boolean qPush(String name, String val) {

        return getLink().request(Cmmd.QPUSH, name, val).boolVal();
    }

    @Override
    public String qPop(String key) {

        return getLink().request(Cmmd.QPOP, key).strVal();
    }

    @Override
    public String qget(String name, int pos) {
        return getLink().request(Cmmd.QGET, name, String.format("%d", pos)).strVal();
    }

    @Override
    public boolean qset(String name, int pos, String val) {

        return getLink().request(Cmmd.QSET, name, String.format("%d", pos), val).boolVal();
    }

    @Override
    public List qlist() {

        return getLink().request(Cmmd.QLIST, "*").lstVal();
    }

    public JSONObject hMutiGet(String name, String... keys) {

        // cvArray2Lst puts the hash name first, so hMutiGet("h", "a", "b") sends [h, a, b], and
        // the reply is read as JSON.
        return getLink().request(Cmmd.MULTI_HGET, cvArray2Lst(name, keys)).rust();

    }

    /**
     * Returns true at the first null or empty string. With no arguments the loop never runs and
     * the result is false.
     */
    protected boolean hasEmpty(String... val) {

        for (String v : val) {
            if (v == null || v.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    protected Map cvSet2Map(List keys, List vals) {

        // Lists of different size are logged and give an empty map rather than a partial one.
        // Otherwise keys.get(i) maps to vals.get(i), and a repeated key keeps its last value, for
        // example keys [a, a] with vals [1, 2] gives {a=2}.
        if (keys.size() != vals.size()) {
            log.warn("\u8f6c\u6362\u96c6\u5408\u5927\u5c0f\u4e0d\u4e00\uff0cKEYS\u5927\u5c0f{},VALS\u5927\u5c0f{}.", keys.size(), vals.size());
            return new HashMap();
        }
        int j = keys.size();

        Map m = new HashMap();

        for (int i = 0; i < j; i++) {
            m.put(keys.get(i), vals.get(i));
        }

        return m;
    }

    /**
     * Copies the set in its iteration order and puts name at index 0 only when name is non-null.
     * An empty name is still added, unlike in cvMap2Lst.
     */
    protected List cvSet2Lst(String name, Set keys) {
        List ls = new ArrayList(keys);
        if (name != null) {
            ls.add(0, name);
        }
        return ls;
    }

    protected List cvArray2Lst(String name, String... keys) {
        List ls = new ArrayList();
        ls.add(name);
        ls.addAll(Arrays.asList(keys));
        return ls;
    }

    /**
     * Flattens a JSONObject into an optional name followed by k1, v1, k2, v2 and so on, in keySet
     * iteration order. The capacity reserves one slot for the name plus two per entry.
     */
    protected List cvMap2Lst(String name, JSONObject m) {
        Set<String> key = m.keySet();
        List kvs = new ArrayList(m.size() * 2 + 1);

        // A null or empty name is left out, which is how mset sends bare pairs.
        if (!this.hasEmpty(name)) {
            kvs.add(name);

        }

        for (String k : key) {
            Object v = m.get(k);
            // An entry with a null value is dropped together with its key, so pairs stay aligned,
            // for example {a:1, b:null} gives [a, 1].
            if (v == null) {
                continue;
            }

            kvs.add(k);

            // Non-string values are sent as their toString text, for example Integer 5 becomes
            // "5".
            if (v instanceof String) {
                kvs.add(v);
            } else {
                kvs.add(v.toString());
            }

        }

        return kvs;
    }

}
