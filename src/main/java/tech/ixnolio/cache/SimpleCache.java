package tech.ixnolio.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-process map with no expiry. Null keys and values are not accepted.
 */
public class SimpleCache<K, V> {

    private final Map<K, V> cache = new ConcurrentHashMap<>();

    public V get(K key) {
        return this.cache.get(key);
    }

    public V put(K key, V value) {
        this.cache.put(key, value);
        return value;
    }
}
