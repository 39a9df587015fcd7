package tech.ixnolio.bean;

import tech.ixnolio.cache.SimpleCache;

/**
 * bean描述缓存
 */
public enum BeanDescCache {
    /**
     * BeanDesc缓存单例
     */
    INSTANCE;

    /**
     * bean描述缓存
     */
    private final SimpleCache<Class<?>, BeanDesc> bdCache = new SimpleCache<>();

    /**
     * 从缓存中获得{@link BeanDesc}
     *
     * @param beanClass Bean的类
     * @return {@link BeanDesc}
     */
    public BeanDesc getBeanDesc(Class<?> beanClass) {
        // Lookup only; nothing here builds a BeanDesc on a miss, so entries come only from
        // putBeanDesc.
        return this.bdCache.get(beanClass);
    }

    /**
     * 加入{@link BeanDesc}到缓存
     *
     * @param beanClass Bean的类
     * @param beanDesc  {@link BeanDesc}
     */
    public void putBeanDesc(Class<?> beanClass, BeanDesc beanDesc) {
        // Keyed by the Class object, so one class name loaded by two class loaders gets two
        // entries.
        this.bdCache.put(beanClass, beanDesc);
    }
}
