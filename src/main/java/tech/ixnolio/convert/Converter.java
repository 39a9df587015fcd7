package tech.ixnolio.convert;

/**
 * Single-method conversion contract; each target type supplies its own implementation.
 */
public interface Converter <T> {

    /**
     * @param obj 值
     * @param defaultValue 转换失败时的默认值，null表示不是用默认值
     * @return 转换后的值
     * @throws IllegalArgumentException 参数异常
     */
    T convert(Object obj,T defaultValue) throws IllegalArgumentException;
}
