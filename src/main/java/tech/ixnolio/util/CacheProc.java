/*
 * Keeps string results in one process-wide concurrent map, keyed by a hash of a request id and
 * chosen parameter values. Callers build a key with getCacheKeys, test it with haveCacheData, then
 * read it or store it with the two cacheData overloads. Each read raises the entry's hit count and
 * last-access time, and listCacheData prints these per key.
 */
package tech.ixnolio.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheProc{
    private final static Map<String,CacheData> CACHE_DATA=new ConcurrentHashMap(200,0.95f);

    public static String getCacheKeys(final String sid,final String prg,final Map para){
        final StringBuilder sb=new StringBuilder();

        // The text hashed for sid "a", prg "x,y" and para {x=1,y=2} is "a-json?x=1y=2", with no
        // separator between pairs; a missing parameter adds "null".
        sb.append(sid).append("-").append("json?");

        if(!TL.isEmpty(prg)){
            String[] pg=prg.split(",");

            for(final String p : pg){
                sb.append(p).append("=").append(para.get(p));
            }
        }

        return LxCipher.MD5(sb.toString());
    }
    public static void clearCacheData(){
        if(null != CACHE_DATA && false == CACHE_DATA.isEmpty()){
            CACHE_DATA.clear();
        }
    }

    /**
     * 是否有缓存
     *
     * @param key
     * @return
     */
    public static boolean haveCacheData(final String key){
        return CACHE_DATA.containsKey(key);

    }

    /**
     * 获得缓存
     *
     * @param key
     * @return
     */
    public static String cacheData(final String key){
        // The key must be present: for an absent key get returns null and getData throws
        // NullPointerException.
        return CACHE_DATA.get(key).getData();
    }

    /**
     * 保存缓存信息
     *
     * @param key
     * @param data
     */
    public static void cacheData(final String key,final String data){
        CACHE_DATA.put(key,new CacheData(data));
    }

    /**
     * <b>查询缓存列表
     *
     * @return
     */
    public static String listCacheData(){
        return CACHE_DATA.toString();
    }

    static class CacheData{
        final String data;
        final long cTime=System.currentTimeMillis();
        long count=0;
        long lstTime=cTime;

        public CacheData(final String data){
            this.data=data;
        }

        public String getData(){
            count++;
            lstTime=System.currentTimeMillis();
            return data;
        }

        @Override
        public String toString(){
            // The cached text is left out, so listing the cache shows only times and hit counts.
            return "CacheData{"+"cTime="+cTime+", count="+count+", lstTime="+lstTime+'}';
        }

    }
}
