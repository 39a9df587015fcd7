/*
 * Declares the cache operations that Cache partly implements over a Link: plain string keys with
 * counters and expiry, hash dictionaries, sorted sets with scores, queues and a blocking pop.
 * Alongside them are helpers that store a JSONObject, QResp or RecordSet under a key with a
 * timeout and read it back, and getKeys, which derives a key from SQL text or a JSONObject.
 * Results come back as boolean success flags, string values, or Long and Double wrappers.
 * JSON-shaped replies are returned as JSONObject, and key lists as a raw List.
 */
package tech.ixnolio.cache;

import java.util.List;

import tech.ixnolio.bcore.mo.Record;
import tech.ixnolio.bcore.mo.RecordSet;
import tech.ixnolio.cache.util.LKV;
import tech.ixnolio.http.QResp;
import tech.ixnolio.qson.JSONObject;

/**
 * Every method is public and abstract, so any concrete implementation must supply all of them.
 * Cache supplies most and leaves setx, hPop, hclear, zclear, qclear and bPop to its subclasses. In
 * Cache the three cache write helpers store only through setx, so their effect depends entirely on
 * that setx. hDel and hKeys use a raw List, so element types are not checked at compile time.
 * Cache's hDel also adds the hash name to the front of the list it receives.
 */
public interface ICache {

    /**
     * 设置key对应的值为value, 如果key已经存在, 返回false
     */
    public abstract boolean setNx(String key, final String val);

    /**
     * 元素自增
     *
     * @param key 键
     * @return 自增后的值
     */
    public abstract Long incr(String key);

    /**
     * 元素自减
     *
     * @param key 键
     * @return 自减后的值
     */
    public abstract Long decr(String key);

    /**
     * 获取key对应的值
     *
     * @param key 键
     * @return 找不到返回null
     */
    public abstract String get(String key);

    /**
     * 获取key对应的值, 如果key存在,则把key的值设置为val, 返回旧的值
     */
    public abstract String getset(String key, String val);

    /**
     * 批量获取key对应的值.
     */
    public abstract JSONObject mget(String... keys);

    /**
     * 获取key对应的JSONObject
     */
    public abstract JSONObject cacheJSONObject(String key);

    /**
     * 缓存JSONOjbect
     */
    public abstract void cacheJSONObject(String key, JSONObject obj, int timeout);

    /**
     * 获取缓存的QResp
     */
    public abstract QResp cacheQResp(String key);

    /**
     * 缓存QResp
     */
    public abstract void cacheQResp(String key, QResp obj, int timeout);

    /**
     * 获取缓存的RecordSet
     */
    public abstract RecordSet<Record> cacheRecordSet(String key);

    /**
     * 缓存RecordSet
     */
    public abstract void cacheRecordSet(String key, RecordSet<Record> obj, int timeout);

    /**
     * 获取缓存key
     */
    public abstract String getKeys(String sql);

    /**
     * 获取缓存key
     */
    public abstract String getKeys(JSONObject data);

    /**
     * 设置key对应的值, 如果key已经存在, 则覆盖key对应的值
     */
    public abstract boolean set(String key, final String val);

    /**
     * 设置key对应的值, 并设置其timeout时间, 如果key已经存在, 则覆盖key对应的值, 并重新设置超时时间
     */
    public abstract boolean setx(String key, final String val, int timeout);

    /**
     * 批量设置key对应的值.
     */
    public abstract boolean mset(JSONObject m);

    /**
     * 查看key是否存在
     */
    public abstract boolean exists(String key);

    /**
     * 删除key对应的值
     */
    public abstract boolean del(String key);

    /**
     * 批量删除key
     */
    public abstract boolean mdel(String... key);

    /**
     * 设置超时时长
     */
    public abstract boolean expire(String key, int sec);

    /**
     * 在hash字典中为元素key设置字段field的值val, 如果hash表不存在， 创建一个新的Hash表
     */
    public abstract boolean hset(String name, String key, String val);

    /**
     * 在hash字典中批量设置字段的值
     */
    public abstract boolean mhset(String name, JSONObject obj);

    /**
     * 查看hash字典中元素key的字段field的值
     */
    public abstract String hget(String name, String key);

    /**
     * 获取key对应的全部值, key不存在返回null
     */
    public abstract JSONObject hget(String name);

    /**
     * 删除hash表的元素, 一次删除多个键值对
     */
    public abstract boolean hDel(String name, List key);

    /**
     * 获取hash字典中所有的key
     */
    public abstract List hKeys(String name);

    /**
     * hash表弹出
     */
    public abstract JSONObject hPop(String name);

    /**
     * 获取hash字典的大小
     */
    public abstract Long hsize(String name);

    /**
     * 把hash表中元素key的字段field的值自增1, 并返回自增后的值
     */
    public abstract Long hincr(String name, String key);

    /**
     * 把hash表中元素key的字段field的值自增by, 并返回自增后的值
     */
    public abstract Long hincr(String name, String key, long by);

    /**
     * 把hash表中元素key的字段field的值自减1, 并返回自减后的值
     */
    public abstract Long hdecr(String name, String key);

    /**
     * 把hash表中元素key的字段field的值自减by, 并返回自减后的值
     */
    public abstract Long hdecr(String name, String key, long by);

    /**
     * 清空hash表对应的key
     */
    public abstract boolean hclear(String name);

    /**
     * 检查hash表的key中, 是否存在field字段
     */
    public abstract boolean hexists(String name, String key);

    /**
     * 查看zset中, key对应的分数
     */
    public abstract Double zGet(String name, String key);

    /**
     * 在zset中，key存在则更新分数, key不存在则添加新的score
     */
    public abstract boolean zset(String name, String key, double val);

    /**
     * 删除zset中key对应的元素
     */
    public abstract boolean zdel(String name, String key);

    /**
     * 在zset中, key对应的score值自增1
     */
    public abstract Long zincr(String name, String key);

    /**
     * 在zset中, key对应的score值自增by
     */
    public abstract Long zincr(String name, String key, long by);

    /**
     * 在zset中, key对应的score值自减1
     */
    public abstract Long zdecr(String name, String key);

    /**
     * 在zset中, key对应的score值自减by
     */
    public abstract Long zdecr(String name, String key, long by);

    /**
     * 返回zset中有多少个元素
     */
    public abstract Long zcount(String name);

    /**
     * 求zset中全部score的和
     */
    public abstract Double zsum(String name);

    /**
     * 求zset中全部score的平均值
     */
    public abstract Double zavg(String name);

    /**
     * 清空zset表对应的key
     */
    public abstract boolean zclear(String name);

    /**
     * 返回zset的大小
     */
    public abstract Long zsize(String name);

    /**
     * 求队列的大小
     */
    public abstract Long qsize(String name);

    /**
     * 向队列添加元素值
     */
    public abstract boolean qPush(String name, String val);

    /**
     * 从队列弹出一个元素值
     */
    public abstract String qPop(String key);

    /**
     * 获取队列的某个索引值
     */
    public abstract String qget(String name, int pos);

    /**
     * 设置List对应key中，指定下标的元素值
     */
    public abstract boolean qset(String name, int pos, String val);

    /**
     * 清空队列
     */
    public abstract boolean qclear(String name);

    /**
     * 获取全部队列名
     */
    public abstract List qlist();

    /**
     * 从指定list中取出项目，如果没有数据，则进入等待队列
     * LPOP 列表首部 RPOP 列表尾部
     */
    public abstract LKV bPop(String... keys);

}
