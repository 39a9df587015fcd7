/*
 * Stores values in a map that the caller supplies, each wrapped in a CacheObj that carries its own
 * time to live. put stamps an entry with the default timeout or a given one. get and containsKey
 * go through live, which removes a stale entry as soon as it is found. Other expired entries stay
 * in the map until prune sweeps them. Every method that touches the map is synchronized on the
 * cache, apart from iterator and isEmpty, which reach it through synchronized methods.
 */
package tech.ixnolio.cache.file;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 定时缓存：对象在最后一次访问后超过失效时长即过期，过期对象在读取或prune时移除。无容量上限。
 *
 * @param <K> 键
 * @param <V> 值
 */
public class TimedCache<K, V> implements Cache<K, V> {

	protected final Map<K, CacheObj<K, V>> cacheMap;

	private final long timeout;

	/**
	 * @param timeout 默认失效时长，单位毫秒，0表示不失效
	 * @param map     存放缓存对象的Map
	 */
	public TimedCache(long timeout, Map<K, CacheObj<K, V>> map) {
		this.timeout = timeout;
		this.cacheMap = map;
	}

	@Override
	public int capacity() {
		return 0;
	}

	@Override
	public long timeout() {
		return this.timeout;
	}

	@Override
	public void put(K key, V object) {
		put(key, object, this.timeout);
	}

	@Override
	public synchronized void put(K key, V object, long timeout) {
		// Replacing the entry also resets its access time, so a put on an existing key starts the
		// key's timeout again.
		this.cacheMap.put(key, new CacheObj<>(key, object, timeout));
	}

	@Override
	public V get(K key) {
		return get(key, true);
	}

	@Override
	public synchronized V get(K key, boolean isUpdate) {
		CacheObj<K, V> co = live(key);
		// With isUpdate true the read renews the entry's access time; with false the entry still
		// expires on its first schedule.
		return co == null ? null : co.get(isUpdate);
	}

	/**
	 * The entry of the key while it has not expired; an expired one is removed and null given.
	 */
	private CacheObj<K, V> live(K key) {
		CacheObj<K, V> co = this.cacheMap.get(key);
		if (co != null && co.isExpired()) {
			this.cacheMap.remove(key);
			return null;
		}
		return co;
	}

	@Override
	public Iterator<V> iterator() {
		List<V> values = new ArrayList<>();
		// Filters through cacheObjIterator and returns the values from a copy, so later puts and
		// removals don't reach an iterator already handed out.
		cacheObjIterator().forEachRemaining(co -> values.add(co.obj));
		return values.iterator();
	}

	/**
	 * Iterates over a copy of the entries that have not expired.
	 */
	@Override
	public synchronized Iterator<CacheObj<K, V>> cacheObjIterator() {
		List<CacheObj<K, V>> objs = new ArrayList<>(this.cacheMap.size());
		for (CacheObj<K, V> co : this.cacheMap.values()) {
			if (!co.isExpired()) {
				objs.add(co);
			}
		}
		return objs.iterator();
	}

	@Override
	public synchronized int prune() {
		int count = 0;
		Iterator<CacheObj<K, V>> values = this.cacheMap.values().iterator();
		while (values.hasNext()) {
			if (values.next().isExpired()) {
				values.remove();
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean isFull() {
		return false;
	}

	@Override
	public synchronized void remove(K key) {
		this.cacheMap.remove(key);
	}

	@Override
	public synchronized void clear() {
		this.cacheMap.clear();
	}

	@Override
	public synchronized int size() {
		// Counts expired entries not yet removed, so isEmpty can be false when only stale entries
		// remain.
		return this.cacheMap.size();
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public synchronized boolean containsKey(K key) {
		return live(key) != null;
	}
}
