/*
 * Implements the cache operations over the Redis protocol by turning each call into a command plus
 * string arguments, sending it on the link from getLink and decoding the reply with the matching
 * converter (boolVal, numVal, intVal, lstVal, rust, ckv). Numbers are sent as decimal text.
 * Multi-key reads are paired back to their keys by byKeys. Besides the inherited operations it
 * adds set commands.
 */
package tech.ixnolio.cache.redis;

import java.util.Arrays;
import java.util.List;

import tech.ixnolio.cache.Cache;
import tech.ixnolio.cache.Cmmd;
import tech.ixnolio.cache.Response;
import tech.ixnolio.cache.util.LKV;
import tech.ixnolio.qson.JSONObject;

/**
 * 实现redis的协议
 *
 */
public class Redis extends Cache {

    public Redis(String host, int port) {
        this(host, port, null, 0);
    }

    public Redis(String host, int port, String passwd) {
        this(host, port, passwd, 0);
    }

    /**
     * Stores one RedisLink in the inherited link field; the shorter constructors pass a null
     * password and a timeout of 0.
     */
    public Redis(String host, int port, String passwd, int timeout_ms) {
        link = new RedisLink(host, port, passwd, timeout_ms);
    }

    @Override
    public JSONObject hPop(String name) {
        // The hash is read before it is deleted, so the returned map holds the fields as they
        // were; a failed delete is only logged and the read result is still returned.
        Response rs = getLink().request(Cmmd.HGETALL, name);
        if (!getLink().request(Cmmd.DEL, name).boolVal()) {
            log.warn("删除失败" + name);
        }
        return rs.rust();
    }

    @Override
    public boolean setx(String key, String val, int ttl) {
        // The ttl goes before the value in the argument list, as decimal text, so ttl 60 is sent
        // as "60".
        return getLink().request(Cmmd.SETX, key, String.format("%d", ttl), val).boolVal();
    }

    @Override
    public JSONObject mget(String... keys) {
        return byKeys(Arrays.asList(keys), getLink().request(Cmmd.MULTI_GET, keys));
    }

    @Override
    public JSONObject hMutiGet(String name, String... keys) {
        // The hash name and field names together form the arguments; byKeys then pairs reply
        // values with keys by position, so keys a,b and reply x,y give a=x and b=y.
        return byKeys(Arrays.asList(keys), getLink().request(Cmmd.MULTI_HGET, cvArray2Lst(name, keys)));
    }

    /**
     * MGET and HMGET reply with the values alone, in the order of the keys asked for; a missing
     * one is null.
     */
    private JSONObject byKeys(List<String> keys, Response rs) {
        List<String> vals = ((RedisResp) rs).vals();
        return vals == null ? null : new JSONObject(cvSet2Map(keys, vals));
    }

    @Override
    public LKV bPop(String... key) {
        // ckv turns the reply into a pair (list name and popped element), or null when the reply
        // array is empty.
        return getLink().request(Cmmd.BRPOP, key).ckv();
    }

    @Override
    public boolean hclear(String name) {
        // Takes two round trips: the field names are fetched first, then all of them are deleted
        // in one call, so fields added in between survive.
        return hDel(name, hKeys(name));
    }

    @Override
    public boolean zclear(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean qclear(String name) {
        // A queue is a single key, so clearing it deletes the whole key.
        return del(name);
    }

    @Override
    public Long hdecr(String name, String key) {
        return hdecr(name, key, 1);
    }

    @Override
    public Long hdecr(String name, String key, long by) {
        // The decrement is sent as the negated amount, so by 3 is sent as "-3".
        return getLink().request(Cmmd.HDECR, name, key, String.format("%d", -by)).numVal();
    }

    @Override
    public Long zdecr(String name, String key) {
        return zdecr(name, key, 1);
    }

    @Override
    public Long zincr(String name, String key) {
        return zincr(name, key, 1L);
    }

    @Override
    public Long zincr(String name, String key, long val) {
        // The amount is placed before the member key in the arguments.
        return getLink().request(Cmmd.ZINCR, name, String.format("%d", val), key).numVal();
    }

    @Override
    public Long zdecr(String name, String key, long by) {
        return getLink().request(Cmmd.ZDECR, name, String.format("%d", -by), key).numVal();
    }

    @Override
    public boolean zset(String name, String key, double val) {
        // The score is formatted with %f, giving six decimal places, so 1.5 is sent as "1.500000".
        return getLink().request(Cmmd.ZSET, name, String.format("%f", val), key).boolVal();
    }

    public int sAdd(String key, String... vals) {
        return getLink().request(Cmmd.SADD, cvArray2Lst(key, vals)).intVal();
    }
    
    public int sAdd(String key, List vals) {
        // The key is inserted at index 0 of the given list, so the list must be modifiable and the
        // caller sees it changed.
        vals.add(0, key);
        return getLink().request(Cmmd.SADD, vals).intVal();
    }

    public List<String> sDiff(String... vals) {
        return getLink().request(Cmmd.SDIFF, vals).lstVal();
    }
    
    public List<String> sMembers(String key) {
        return getLink().request(Cmmd.SMEMBERS, key).lstVal();
    }
    
    public int sRem(String key, String... vals) {
        return getLink().request(Cmmd.SREM, cvArray2Lst(key, vals)).intVal();
    }
    
    public List<String> sUnion(String... keys) {
        return getLink().request(Cmmd.SUNION, keys).lstVal();
    }
    
    public boolean sIsMember(String key, String val) {
        // Only a reply of exactly 1 counts as a member; 0, and the -1 that intVal gives for a
        // failed reply, both give false.
        return 1 == getLink().request(Cmmd.SISMEMBER, key, val).intVal();
    }

}
