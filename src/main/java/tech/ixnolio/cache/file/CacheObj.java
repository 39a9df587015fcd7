package tech.ixnolio.cache.file;

/**
 * One cached value with its own time to live, counted from the last access.
 *
 * @param <K> 键
 * @param <V> 值
 */
public class CacheObj<K, V> {

	final K key;
	final V obj;
	/**
	 * 失效时长，单位毫秒；0表示不失效
	 */
	final long ttl;
	volatile long lastAccess;

	CacheObj(K key, V obj, long ttl) {
		this.key = key;
		this.obj = obj;
		this.ttl = ttl;
		this.lastAccess = System.currentTimeMillis();
	}

	boolean isExpired() {
		return this.ttl > 0 && System.currentTimeMillis() - this.lastAccess > this.ttl;
	}

	V get(boolean isUpdate) {
		if (isUpdate) {
			this.lastAccess = System.currentTimeMillis();
		}
		return this.obj;
	}

	public K getKey() {
		return this.key;
	}

	public V getValue() {
		return this.obj;
	}
}
