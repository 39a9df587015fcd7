package tech.ixnolio.bean.copier;

import java.lang.reflect.Type;

/**
 * Supplies values from a Bean or Map; the target type guides any conversion.
 */
public interface ValueProvider<T> {

    /**
     * 获得key对应的值
     *
     * @param source         值对应的Bean或Map等
     * @param targetFieldType 目标字段，用于判断要转换的类型，字段类型可能影响转换逻辑
     * @return 值
     */
    Object value(T source, Type targetFieldType);

    /**
     * 是否包含指定名对应的值
     *
     * @param source 值对应的Bean或Map等
     * @return 是否存在对应值
     */
    boolean containsKey(T source);
}
