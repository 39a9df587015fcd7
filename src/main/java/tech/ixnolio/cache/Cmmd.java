/*
 * Maps each cache operation to its SSDB command name, its Redis command name and the RtnType that
 * says how the reply is converted; Cache sends these constants through Link.request. A null name
 * appears where only one backend has an entry: the S* set commands are Redis-only, while SCAN,
 * HCLEAR, ZCOUNT, ZSUM and ZAVG are SSDB-only.
 */
package tech.ixnolio.cache;

/**
 * 操作命令
 */
public enum Cmmd {

    // 认证
    AUTH("auth", "AUTH", RtnType.STRING),

    SADD(null, "SADD", RtnType.NUM),

    SMEMBERS(null, "SMEMBERS", RtnType.LIST),

    SISMEMBER(null, "SISMEMBER", RtnType.NUM),

    SUNION(null, "SUNION", RtnType.LIST),

    SDIFF(null, "SDIFF", RtnType.LIST),

    SINTER(null, "SINTER", RtnType.LIST),

    SREM(null, "SREM", RtnType.NUM),

    // 基本操作
    GET("get", "GET", RtnType.STRING),

    SET("set", "SET", RtnType.BOOLEAN),

    SETX("setx", "setex", RtnType.BOOLEAN),

    /**
     * Returns NUM rather than BOOLEAN, so callers compare the number with 1. EXISTS and HEXISTS
     * work the same way.
     */
    SETNX("setnx", "setnx", RtnType.NUM),

    GETSET("getset", "getset", RtnType.STRING),

    EXISTS("exists", "exists", RtnType.NUM),

    DEL("del", "DEL", RtnType.BOOLEAN),

    // 计数
    INCR("incr", "incr", RtnType.NUM),

    DECR("decr", "decr", RtnType.NUM),

    MULTI_GET("multi_get", "MGET", RtnType.JSON),

    MULTI_SET("multi_set", "MSET", RtnType.BOOLEAN),

    MULTI_DEL("multi_del", "DEL", RtnType.BOOLEAN),

    // 过期
    EXPIRE("expire", "expire", RtnType.BOOLEAN),

    // 位
    GETBIT("getbit", "getbit", RtnType.STRING),

    SETBIT("setbit", "setbit", RtnType.BOOLEAN),

    SCAN("scan", null, RtnType.JSON),

    // hash字典
    HGET("hget", "hget", RtnType.STRING),

    HGETALL("hgetall", "hgetall", RtnType.JSON),

    HSET("hset", "hset", RtnType.BOOLEAN),

    HDEL("hdel", "hdel", RtnType.BOOLEAN),

    HKEYS("hkeys", "hkeys", RtnType.LIST),

    HSIZE("hsize", "HLEN", RtnType.NUM),

    HINCR("hincr", "HINCRBY", RtnType.NUM),

    /**
     * Shares HINCRBY with HINCR under Redis, and ZDECR likewise shares ZINCRBY with ZINCR.
     */
    HDECR("hdecr", "HINCRBY", RtnType.NUM),

    HSCAN("hscan", null, RtnType.JSON),

    HVALS(null, "hVals", RtnType.LIST),

    HCLEAR("hclear", null, RtnType.BOOLEAN),

    HEXISTS("hexists", "hexists", RtnType.NUM),

    MULTI_HGET("multi_hget", "HMGET",RtnType.JSON),

    MULTI_HSET("multi_hset", "HMSET", RtnType.BOOLEAN),

    MULTI_HDEL("multi_hdel", "HDEL", RtnType.BOOLEAN),

    // zset
    ZDEL("zdel", "zRem", RtnType.BOOLEAN),

    ZSET("zset", "zAdd", RtnType.BOOLEAN),

    ZGET("zget", "zScore", RtnType.DOUBLE),

    ZCLEAR("zclear", null, RtnType.BOOLEAN),

    ZSCAN("zscan","zRangeByScore", RtnType.JSON),

    ZRSCAN("zrscan","zRevRangeByScore", RtnType.JSON),

    ZINCR("zincr","ZINCRBY", RtnType.NUM),

    ZDECR("zdecr","ZINCRBY", RtnType.NUM),

    ZCOUNT("zcount", null, RtnType.NUM),

    ZSUM("zsum", null, RtnType.DOUBLE),

    ZAVG("zavg", null, RtnType.DOUBLE),

    ZSIZE("zsize", "zCard", RtnType.NUM),

    // 队列
    QCLEAR("qclear", null, RtnType.BOOLEAN),

    QSIZE("qsize", "LLEN", RtnType.NUM),

    /**
     * Under Redis, LPUSH adds at the head and RPOP takes from the tail, so QPUSH followed by QPOP
     * gives first-in, first-out order.
     */
    QPUSH("qpush", "lpush", RtnType.BOOLEAN),

    QPOP("qpop", "rpop", RtnType.STRING),

    QGET("qget","LINDEX",RtnType.STRING),

    QSET("qset","lset", RtnType.BOOLEAN),

    /**
     * The blocking pops exist only for Redis and return the CKV reply type.
     */
    BLPOP(null,"blpop",RtnType.CKV),

    BRPOP(null,"brpop",RtnType.CKV),

    QLIST("qlist", "keys", RtnType.LIST);

    public final String CMD_SSDB;
    public final String CMD_REDIS;
    public final RtnType RTN_TYPE;

    Cmmd(String sdb, String redis, RtnType rtnType) {
        this.CMD_SSDB = sdb;
        this.CMD_REDIS = redis;
        this.RTN_TYPE = rtnType;
    }
}
