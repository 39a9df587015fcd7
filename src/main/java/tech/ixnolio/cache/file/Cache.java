package tech.ixnolio.cache.file;

import java.util.Iterator;

/**
 * 琐碎且毫无结构的缓存接口封装
 *
 * @param <K>
 *            Key
 * @param <V>
 *            Value
 */
public interface Cache<K, V> extends Iterable<V>{

	/**
	 * @return 缓存容量，即最大元素个数
	 */
	int capacity();

	/**
	 * @return 返回缓存过期时间，当值为0表示无过期时间
	 */
	long timeout();

	/**
	 * 将对象加入到缓存，加入后默认的失效时长为设定的全局失效时长
	 *
	 * @param key
	 *            键
	 * @param object
	 *            值
	 */
    void put(K key, V object);

	/**
	 * 将对象加入到缓存，使用自定义失效时长
	 *
	 * @param key
	 *            键
	 * @param object
	 *            值
	 * @param timeout
	 *            失效时长，单位毫秒
	 */
    void put(K key, V object, long timeout);

	/**
	 * 获取缓存对象<br>
	 * 当对象不在缓存中或已经过期返回null
	 *
	 * @param key
	 *            键
	 * @return 缓存的对象
	 */
	V get(K key);

	/**
	 * 获取缓存对象<br>
	 * 当对象不在缓存中或已经过期返回null
	 *
	 * @param key
	 *            键
	 * @param isUpdate
	 *            是否更新最后访问时间
	 * @return 缓存的对象
	 */
	V get(K key, boolean isUpdate);

	/**
	 * @return 缓存值的迭代器
	 */
	@Override
	Iterator<V> iterator();

	/**
	 * @return 缓存对象
	 */
	Iterator<CacheObj<K, V>> cacheObjIterator();

	/**
	 * 清理过期对象
	 *
	 * @return 清理对象个数
	 */
	int prune();

	/**
	 * @return 是否已满
	 */
	boolean isFull();

	/**
	 * 从缓存中移除对象
	 *
	 * @param key
	 *            键
	 */
	void remove(K key);

	/**
	 * 清空缓存
	 */
	void clear();

	/**
	 * @return 缓存当前大小
	 */
	int size();

	/**
	 * @return 缓存是否为空
	 */
	boolean isEmpty();

	/**
	 * 是否包含key，如果包含一律不更新上一次访问时间
	 *
	 * @param key
	 *            键
	 * @return 是否包含
	 */
	boolean containsKey(K key);

}
