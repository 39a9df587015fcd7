package tech.ixnolio.convert;

import java.lang.reflect.ParameterizedType;

/**
 * Base of the converters: a null value or a null result gives the default value, and a value that
 * already has the target type is returned as is.
 *
 * @param <T> 目标类型
 */
public abstract class AbstractConverter<T> implements Converter<T> {

    @Override
    public T convert(Object obj, T defaultValue) throws IllegalArgumentException {
        if (obj == null) {
            return defaultValue;
        }
        Class<T> targetType = getTargetType();
        if (targetType != null && targetType.isInstance(obj)) {
            return targetType.cast(obj);
        }
        T result = convertInternal(obj);
        return result == null ? defaultValue : result;
    }

    /**
     * 内部转换，obj不为null
     */
    protected abstract T convertInternal(Object obj);

    /**
     * The type argument that the subclass gives to AbstractConverter.
     */
    @SuppressWarnings("unchecked")
    public Class<T> getTargetType() {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected String convertToStr(Object obj) {
        return obj == null ? null : obj.toString();
    }
}
