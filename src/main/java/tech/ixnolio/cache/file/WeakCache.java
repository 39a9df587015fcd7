package tech.ixnolio.cache.file;

import java.util.WeakHashMap;

/**
 * 使用弱引用的缓存，用于存放一些长期不用即被GC回收的对象
 *
 * @param <K>
 *            键
 * @param <V>
 *            值
 */
public class WeakCache<K, V> extends TimedCache<K, V> {

    /**
     * Keys are held weakly, so an entry can vanish once its key is otherwise unreachable.
     */
    public WeakCache(long timeout) {
        super(timeout, new WeakHashMap<K, CacheObj<K, V>>());
    }
}
